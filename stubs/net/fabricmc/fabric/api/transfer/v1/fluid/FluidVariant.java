// Stand-in for Fabric Transfer API's FluidVariant: a (source) fluid with a component patch, compared by value;
// Fluids.EMPTY is blank and flowing fluids are stored as their source fluid.
package net.fabricmc.fabric.api.transfer.v1.fluid;

import java.util.Objects;

import net.fabricmc.fabric.api.transfer.v1.storage.TransferVariant;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidVariant implements TransferVariant<Fluid> {
    private static final FluidVariant BLANK = new FluidVariant(Fluids.EMPTY, DataComponentPatch.EMPTY);

    private final Fluid fluid;
    private final DataComponentPatch patch;

    private FluidVariant(Fluid fluid, DataComponentPatch patch) {
        this.fluid = fluid;
        this.patch = patch;
    }

    public static FluidVariant blank() {
        return BLANK;
    }

    public static FluidVariant of(Fluid fluid) {
        return of(fluid, DataComponentPatch.EMPTY);
    }

    public static FluidVariant of(Fluid fluid, DataComponentPatch patch) {
        Objects.requireNonNull(fluid, "fluid");
        Objects.requireNonNull(patch, "patch");
        if (fluid instanceof FlowingFluid flowing) {
            fluid = flowing.getSource(false).getType();
        }
        // Each call with a fluid other than the empty one builds a new object here, while Fabric
        // hands back one cached variant per fluid when the patch is empty. Two such variants are
        // still equal by equals, but comparing them with == gives false in this stub.
        return fluid == Fluids.EMPTY ? BLANK : new FluidVariant(fluid, patch);
    }

    public Fluid getFluid() {
        return fluid;
    }

    @Override
    public Fluid getObject() {
        return fluid;
    }

    @Override
    public DataComponentPatch getComponentsPatch() {
        return patch;
    }

    @Override
    public boolean isBlank() {
        return this == BLANK;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidVariant v && v.fluid == fluid && v.patch.equals(patch);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(fluid) * 31 + patch.hashCode();
    }

    @Override
    public String toString() {
        return "FluidVariant{" + BuiltInRegistries.FLUID.getKey(fluid) + (patch.isEmpty() ? "" : ", " + patch) + "}";
    }
}
