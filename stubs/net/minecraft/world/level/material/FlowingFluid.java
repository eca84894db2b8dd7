// Stand-in for Minecraft's FlowingFluid: a source/flowing fluid pair such as water (no flow simulation).
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class FlowingFluid extends Fluid {
    private final boolean source;
    private final int tickDelay;
    private final Supplier<Block> legacyBlock;
    private FlowingFluid sourceFluid;
    private FlowingFluid flowingFluid;
    private FluidState fallingSource;

    FlowingFluid(Identifier bucket, boolean source, int tickDelay, Supplier<Block> legacyBlock) {
        super(bucket, source ? 8 : 7);
        this.source = source;
        this.tickDelay = tickDelay;
        this.legacyBlock = legacyBlock;
    }

    static void pair(FlowingFluid flowing, FlowingFluid source) {
        flowing.sourceFluid = source.sourceFluid = source;
        flowing.flowingFluid = source.flowingFluid = flowing;
        source.fallingSource = flowing.fallingSource = new FluidState(source, 8, true);
    }

    public Fluid getSource() {
        return sourceFluid;
    }

    public Fluid getFlowing() {
        return flowingFluid;
    }

    public FluidState getSource(boolean falling) {
        return falling ? fallingSource : sourceFluid.defaultFluidState();
    }

    public FluidState getFlowing(int amount, boolean falling) {
        return new FluidState(flowingFluid, amount, falling);
    }

    @Override
    public boolean isSame(Fluid other) {
        return other == sourceFluid || other == flowingFluid;
    }

    @Override
    public boolean isSource(FluidState state) {
        return source;
    }

    @Override
    public int getTickDelay(LevelReader level) {
        // Ignores the level; the game's lava uses 10, not 30, in ultrawarm dimensions.
        return tickDelay;
    }

    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        // Drops the state; the game sets the block's level from the fluid amount.
        return legacyBlock.get().defaultBlockState();
    }
}
