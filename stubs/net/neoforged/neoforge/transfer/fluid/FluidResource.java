// Stand-in for NeoForge's FluidResource (transfer API): a fluid with its component patch.
package net.neoforged.neoforge.transfer.fluid;

import java.util.Objects;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.transfer.resource.Resource;

public final class FluidResource implements Resource {
    public static final FluidResource EMPTY = new FluidResource(Fluids.EMPTY, DataComponentPatch.EMPTY);

    private final Fluid fluid;
    private final DataComponentPatch patch;

    private FluidResource(Fluid fluid, DataComponentPatch patch) {
        this.fluid = fluid;
        this.patch = patch;
    }

    public static FluidResource of(Fluid fluid, DataComponentPatch patch) {
        return fluid == Fluids.EMPTY ? EMPTY : new FluidResource(fluid, patch);
    }

    public static FluidResource of(Fluid fluid) {
        return of(fluid, DataComponentPatch.EMPTY);
    }

    public Fluid getFluid() {
        return fluid;
    }

    public DataComponentPatch getComponentsPatch() {
        return patch;
    }

    @Override
    public boolean isEmpty() {
        return this == EMPTY;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidResource r && r.fluid == fluid && r.patch.equals(patch);
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(fluid), patch);
    }

    @Override
    public String toString() {
        return "FluidResource[" + fluid + " " + patch + "]";
    }
}
