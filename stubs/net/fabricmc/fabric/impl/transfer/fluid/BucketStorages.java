// Stand-in for Fabric Transfer API's bucket fluid storages: a full bucket gives exactly one bucket of its fluid
// (becoming an empty bucket), an empty bucket takes exactly one bucket of a fluid that has a bucket item.
package net.fabricmc.fabric.impl.transfer.fluid;

import net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidConstants;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.InsertionOnlyStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class BucketStorages {
    private BucketStorages() {
    }

    public static Storage<FluidVariant> find(ContainerItemContext context) {
        ItemVariant held = context.getItemVariant();
        if (held.isBlank()) return null;
        Item item = held.getItem();
        if (item == Items.BUCKET) return new Empty(context);
        for (Fluid fluid : BuiltInRegistries.FLUID) {
            if (fluid != Fluids.EMPTY && fluid.getBucket() == item) {
                return new Full(context, FluidVariant.of(fluid), item);
            }
        }
        return null;
    }

    private record Full(ContainerItemContext context, FluidVariant fluid, Item bucket)
            implements SingleSlotStorage<FluidVariant> {
        private boolean holdsBucket() {
            return context.getItemVariant().isOf(bucket) && context.getAmount() > 0;
        }

        @Override
        public boolean supportsInsertion() {
            return false;
        }

        @Override
        public long insert(FluidVariant resource, long maxAmount, TransactionContext transaction) {
            return 0;
        }

        @Override
        public long extract(FluidVariant resource, long maxAmount, TransactionContext transaction) {
            // A blank fluid or a negative maxAmount just gives 0 here, while Fabric's bucket
            // storages check their arguments first and throw IllegalArgumentException for either.
            if (!holdsBucket() || !resource.equals(fluid) || maxAmount < FluidConstants.BUCKET) return 0;
            return context.exchange(ItemVariant.of(Items.BUCKET), 1, transaction) == 1 ? FluidConstants.BUCKET : 0;
        }

        @Override
        public boolean isResourceBlank() {
            return !holdsBucket();
        }

        @Override
        public FluidVariant getResource() {
            return holdsBucket() ? fluid : FluidVariant.blank();
        }

        @Override
        public long getAmount() {
            return holdsBucket() ? FluidConstants.BUCKET : 0;
        }

        @Override
        public long getCapacity() {
            return FluidConstants.BUCKET;
        }
    }

    private record Empty(ContainerItemContext context) implements InsertionOnlyStorage<FluidVariant> {
        @Override
        public long insert(FluidVariant resource, long maxAmount, TransactionContext transaction) {
            if (!context.getItemVariant().isOf(Items.BUCKET) || context.getAmount() <= 0) return 0;
            // Blank or negative arguments are again answered with 0, not with the
            // IllegalArgumentException Fabric throws.
            if (resource.isBlank() || !resource.getComponentsPatch().isEmpty() || maxAmount < FluidConstants.BUCKET) {
                return 0;
            }
            Item full = resource.getFluid().getBucket();
            if (full == null || full == Items.AIR || full == Items.BUCKET) return 0;
            return context.exchange(ItemVariant.of(full), 1, transaction) == 1 ? FluidConstants.BUCKET : 0;
        }
    }
}
