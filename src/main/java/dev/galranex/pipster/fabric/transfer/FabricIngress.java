package dev.galranex.pipster.fabric.transfer;

import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.core.resource.SimpleKey;
import dev.galranex.pipster.core.tx.Tx;
import dev.galranex.pipster.fabric.FabricTx;
import dev.galranex.pipster.resource.FluidKey;
import dev.galranex.pipster.resource.ItemKey;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.base.InsertionOnlyStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

import team.reborn.energy.api.EnergyStorage;

/**
 * Insertion-only item/fluid/energy storages that forward every insert to a
 * {@link Target}, translating the Fabric variant into a resource key.
 */
public final class FabricIngress {
    /** The backend that receives the offered resource. */
    @FunctionalInterface
    public interface Target {
        /**
         * Returns the amount accepted. Every adapter here passes simulate as false.
         */
        long offer(ResourceKey key, long amount, Tx tx, boolean simulate);
    }

    private FabricIngress() {
    }

    /** Item ingress. */
    public record Items(Target target) implements InsertionOnlyStorage<ItemVariant> {
        @Override
        public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            // Blank variants and non-positive amounts return 0, so the target is never offered an
            // empty resource.
            if (resource.isBlank() || maxAmount <= 0) return 0;
            // FabricTx.wrap carries the caller's Fabric transaction, so the offer runs under it.
            return target.offer(ItemKey.of(resource.getItem(), resource.getComponentsPatch()),
                    maxAmount, FabricTx.wrap(transaction), false);
        }
    }

    /** Fluid ingress. */
    public record Fluids(Target target) implements InsertionOnlyStorage<FluidVariant> {
        @Override
        public long insert(FluidVariant resource, long maxAmount, TransactionContext transaction) {
            if (resource.isBlank() || maxAmount <= 0) return 0;
            return target.offer(FluidKey.of(resource.getFluid(), resource.getComponentsPatch()),
                    maxAmount, FabricTx.wrap(transaction), false);
        }
    }

    /** Energy ingress with a fixed reported capacity; it never holds or
     *  releases energy. */
    public record Energy(Target target, long capacity) implements EnergyStorage {
        @Override
        public long insert(long maxAmount, TransactionContext transaction) {
            // Only SimpleKey.ENERGY is ever offered from this adapter.
            return maxAmount <= 0 ? 0 : target.offer(SimpleKey.ENERGY, maxAmount,
                    FabricTx.wrap(transaction), false);
        }

        @Override
        public long extract(long maxAmount, TransactionContext transaction) {
            return 0; // insertion only
        }

        @Override
        public boolean supportsExtraction() {
            return false;
        }

        @Override
        public long getAmount() {
            // Amount is always 0 and capacity fixed, so callers always see free space equal to
            // capacity. A capacity of 1000 always reports 1000 free.
            return 0; // nothing held
        }

        @Override
        public long getCapacity() {
            return capacity;
        }
    }
}
