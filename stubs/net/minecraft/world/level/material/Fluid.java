// Stand-in for Minecraft's Fluid: a registered fluid type (identity-compared), with its states.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    private final Identifier bucket;
    private final FluidState defaultState;
    private Holder.Reference<Fluid> holder;

    protected Fluid(Identifier bucket, int defaultAmount) {
        this.bucket = bucket;
        this.defaultState = new FluidState(this, defaultAmount, false);
    }

    public final FluidState defaultFluidState() {
        return defaultState;
    }

    /** The filled bucket item of this fluid, or the empty item when there is none. */
    public Item getBucket() {
        return bucket == null ? ItemStack.EMPTY.getItem()
                : BuiltInRegistries.ITEM.getOptional(bucket).orElse(ItemStack.EMPTY.getItem());
    }

    /**
     * Resolved lazily here and throws if unregistered; the game creates the holder when the fluid
     * is constructed.
     */
    public Holder.Reference<Fluid> builtInRegistryHolder() {
        if (holder == null) {
            Identifier id = BuiltInRegistries.FLUID.getKey(this);
            holder = BuiltInRegistries.FLUID.get(id)
                    .orElseThrow(() -> new IllegalStateException("Fluid not registered: " + this));
        }
        return holder;
    }

    public boolean isSame(Fluid other) {
        return other == this;
    }

    public boolean isSource(FluidState state) {
        return false;
    }

    public int getTickDelay(LevelReader level) {
        return 0;
    }

    protected BlockState createLegacyBlock(FluidState state) {
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.FLUID.getKey(this);
        return id == null ? super.toString() : id.toString();
    }
}
