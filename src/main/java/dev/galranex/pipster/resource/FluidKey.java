/*
 * Identifies a fluid resource by its fluid, component patch and domain, so two amounts of the same
 * fluid merge only when all three agree. The domain is not passed in but chosen by of() from the
 * fluid's membership in the gaseous tag. The hash is computed once in the constructor, and the
 * registry id string is filled on first use.
 */
package dev.galranex.pipster.resource;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.core.resource.ResourceKey;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;

public final class FluidKey implements ResourceKey {

    /**
     * Fluids in this tag get FLUID_GAS from of(); all others get FLUID.
     */
    public static final TagKey<Fluid> GASEOUS =
            TagKey.create(Registries.FLUID, Pipster.id("gaseous"));

    private final Fluid fluid;
    private final DataComponentPatch patch;
    private final ResourceDomain domain;
    private final int hash;
    /**
     * Left null until the first id() call, then reused.
     */
    private String id;

    private FluidKey(Fluid fluid, DataComponentPatch patch, ResourceDomain domain) {
        this.fluid = fluid;
        this.patch = patch;
        this.domain = domain;
        // The identity hash of the fluid matches the reference comparison in equals; all three
        // inputs are final, so computing it once stays correct.
        this.hash = (31 * System.identityHashCode(fluid) + patch.hashCode()) * 31 + domain.hashCode();
    }

    public static FluidKey of(Fluid fluid, DataComponentPatch patch) {
        // The domain is fixed when the key is built, so a later tag change does not move existing
        // keys to another domain.
        return new FluidKey(fluid, patch, isGaseous(fluid) ? ResourceDomain.FLUID_GAS : ResourceDomain.FLUID);
    }

    public static boolean isGaseous(Fluid fluid) {
        return fluid.builtInRegistryHolder().is(GASEOUS);
    }

    public Fluid fluid() {
        return fluid;
    }

    public DataComponentPatch patch() {
        return patch;
    }

    @Override
    public ResourceDomain domain() {
        return domain;
    }

    @Override
    public String id() {
        if (id == null) id = BuiltInRegistries.FLUID.getKey(fluid).toString();
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // Fluid and domain are compared by reference, the patch by value.
        return this == o || o instanceof FluidKey k
                && k.fluid == fluid && k.domain == domain && k.patch.equals(patch);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        // The component patch is appended only when it is non-empty.
        return domain + "/" + id() + (patch.isEmpty() ? "" : patch.toString());
    }

}
