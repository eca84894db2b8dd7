// Stand-in for NeoForge's FluidUtil: the fluid an item holds. Without item capabilities here, a
// filled bucket (the bucket item of a registered fluid) counts as 1000 mB of that fluid.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

public final class FluidUtil {
    private FluidUtil() {
    }

    public static FluidStack getFirstStackContained(ItemStack stack) {
        if (stack.isEmpty()) return FluidStack.EMPTY;
        // The source fluid wins over its flowing twin, which shares the bucket.
        Fluid found = Fluids.WATER.getBucket() == stack.getItem() ? Fluids.WATER : null;
        for (Fluid fluid : BuiltInRegistries.FLUID) {
            if (found == null && fluid != Fluids.EMPTY && fluid.getBucket() == stack.getItem()) found = fluid;
        }
        return found == null ? FluidStack.EMPTY : new FluidStack(found.builtInRegistryHolder(), 1000, DataComponentPatch.EMPTY);
    }
}
