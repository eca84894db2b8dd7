// Stand-in for Minecraft's FluidState: a fluid type with an amount (8 = source) and falling flag.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Minecraft's FluidState, this is not a StateHolder: amount and falling are plain fields
 * rather than block-state properties.
 */
public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid getType() {
        return type;
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return type.isSource(this);
    }

    public boolean isSourceOfType(Fluid fluid) {
        return type == fluid && isSource();
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public boolean isFalling() {
        return falling;
    }

    public BlockState createLegacyBlock() {
        return type.createLegacyBlock(this);
    }

    @Override
    public String toString() {
        return type + (isEmpty() ? "" : "[amount=" + amount + ",falling=" + falling + "]");
    }
}
