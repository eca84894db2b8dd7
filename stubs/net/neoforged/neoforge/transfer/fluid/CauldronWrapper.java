// Stand-in for NeoForge's fluid handler of vanilla cauldrons (Capabilities.Fluid.BLOCK): a
// cauldron holds 1000 mB of water when full; fills and drains are whole contents only.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Handles water only; NeoForge's cauldron wrapper also handles lava cauldrons through its
 * registered cauldron fluid contents.
 */
public final class CauldronWrapper implements ResourceHandler<FluidResource> {
    private static final int BUCKET = 1000;
    private static final int FULL = 3;
    private static final FluidResource WATER = FluidResource.of(Fluids.WATER);

    private final Level level;
    private final BlockPos pos;
    private final Journal journal;

    public CauldronWrapper(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
        this.journal = new Journal(level, pos);
    }

    /** Water in mB: a level-3 water cauldron holds 1000, lower levels a third per level. */
    private int water() {
        BlockState state = level.getBlockState(pos);
        return state.is(Blocks.WATER_CAULDRON) ? state.getValue(LayeredCauldronBlock.LEVEL) * BUCKET / FULL : 0;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public FluidResource getResource(int index) {
        return water() > 0 ? WATER : FluidResource.EMPTY;
    }

    @Override
    public long getAmountAsLong(int index) {
        return water();
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
        return BUCKET;
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
        return WATER.equals(resource);
    }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        if (!WATER.equals(resource) || amount < BUCKET || !level.getBlockState(pos).is(Blocks.CAULDRON)) return 0;
        set(Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, FULL), transaction);
        return BUCKET;
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        int held = water();
        if (!WATER.equals(resource) || held == 0 || amount < held) return 0;
        set(Blocks.CAULDRON.defaultBlockState(), transaction);
        return held;
    }

    private void set(BlockState state, TransactionContext transaction) {
        journal.updateSnapshots(transaction);
        level.setBlock(pos, state, 3);
    }

    private static final class Journal extends SnapshotJournal<BlockState> {
        private final Level level;
        private final BlockPos pos;

        Journal(Level level, BlockPos pos) {
            this.level = level;
            this.pos = pos;
        }

        @Override
        protected BlockState createSnapshot() {
            return level.getBlockState(pos);
        }

        @Override
        protected void revertToSnapshot(BlockState snapshot) {
            level.setBlock(pos, snapshot, 3);
        }
    }
}
