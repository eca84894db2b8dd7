package dev.galranex.pipster.neoforge.transfer;

import dev.galranex.pipster.core.resource.FluidUnits;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.core.resource.SimpleKey;
import dev.galranex.pipster.core.tx.Tx;
import dev.galranex.pipster.resource.FluidKey;
import dev.galranex.pipster.resource.ItemKey;

import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Insertion-only item/fluid/energy handlers that forward every insert to a
 * {@link Target}, translating the NeoForge resource into a resource key. The NeoForge
 * twin of {@code FabricIngress}.
 */
public final class NeoIngress {
    /** The backend that receives the offered resource. */
    @FunctionalInterface
    public interface Target {
        /**
         * Returns the amount accepted, in internal units. Every adapter here passes simulate as
         * false: the caller's transaction decides whether the offer stays.
         */
        long offer(ResourceKey key, long amount, Tx tx, boolean simulate);
    }

    private NeoIngress() {
    }

    /**
     * One index that always reads empty and reports a fixed capacity. Inserts go to the target,
     * extraction never yields anything.
     */
    private abstract static class Ingress<R extends Resource> implements ResourceHandler<R> {
        protected final Target target;
        private final long capacity;
        private final R empty;

        Ingress(Target target, long capacity, R empty) {
            this.target = target;
            this.capacity = capacity;
            this.empty = empty;
        }

        /** Offers {@code amount} handler units of a non-empty resource; returns handler units accepted. */
        protected abstract long offer(R resource, int amount, TransactionContext tx);

        @Override
        public int size() {
            return 1;
        }

        @Override
        public R getResource(int index) {
            return empty; // nothing held
        }

        @Override
        public long getAmountAsLong(int index) {
            return 0;
        }

        @Override
        public long getCapacityAsLong(int index, R resource) {
            return capacity;
        }

        @Override
        public boolean isValid(int index, R resource) {
            return index == 0;
        }

        @Override
        public int insert(int index, R resource, int amount, TransactionContext tx) {
            // Empty resources and non-positive amounts return 0, so the target is never offered an
            // empty resource. The result never exceeds the request.
            if (index != 0 || resource.isEmpty() || amount <= 0) return 0;
            return (int) Math.min(amount, offer(resource, amount, tx));
        }

        @Override
        public int extract(int index, R resource, int amount, TransactionContext tx) {
            return 0; // insertion only
        }
    }

    /** Item ingress; capacity in items. */
    public static final class Items extends Ingress<ItemResource> {
        public Items(Target target, long capacity) {
            super(target, capacity, ItemResource.EMPTY);
        }

        @Override
        protected long offer(ItemResource resource, int amount, TransactionContext tx) {
            // NeoTx.wrap carries the caller's NeoForge transaction, so the offer runs under it.
            return target.offer(ItemKey.of(resource.getItem(), resource.getComponentsPatch()),
                    amount, NeoTx.wrap(tx), false);
        }
    }

    /** Fluid ingress; capacity and amounts in mB, offered to the target as droplets (x81). */
    public static final class Fluids extends Ingress<FluidResource> {
        public Fluids(Target target, long capacity) {
            super(target, capacity, FluidResource.EMPTY);
        }

        @Override
        protected long offer(FluidResource resource, int amount, TransactionContext tx) {
            FluidKey key = FluidKey.of(resource.getFluid(), resource.getComponentsPatch());
            long droplets = FluidUnits.mbToDroplets(amount);
            // The handler can only report whole mB. If the target takes a part of a mB, that
            // attempt is rolled back and the whole mB it took are offered again, so no droplet is
            // accepted unreported. Each retry offers strictly less, so the loop ends.
            while (droplets > 0) {
                try (Transaction attempt = Transaction.open(tx)) {
                    long accepted = target.offer(key, droplets, NeoTx.wrap(attempt), false);
                    if (FluidUnits.subMbRemainder(accepted) == 0) {
                        attempt.commit();
                        return FluidUnits.dropletsToMbFloor(accepted);
                    }
                    droplets = FluidUnits.floorToMbMultiple(accepted);
                }
            }
            return 0;
        }
    }

    /** Energy ingress with a fixed reported capacity; it never holds or releases energy. */
    public record Energy(Target target, long capacity) implements EnergyHandler {
        @Override
        public int insert(int amount, TransactionContext tx) {
            // Only SimpleKey.ENERGY is ever offered from this adapter.
            return amount <= 0 ? 0 : (int) Math.min(amount, target.offer(SimpleKey.ENERGY, amount,
                    NeoTx.wrap(tx), false));
        }

        @Override
        public int extract(int amount, TransactionContext tx) {
            return 0; // insertion only
        }

        @Override
        public long getAmountAsLong() {
            return 0; // nothing held
        }

        @Override
        public long getCapacityAsLong() {
            return capacity;
        }
    }
}
