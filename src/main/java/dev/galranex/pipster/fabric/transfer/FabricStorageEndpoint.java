/*
 * Lets the transport core insert, extract, scan and count through a Fabric-Transfer storage.
 * Insert, extract and amountOf first turn the core key into a Fabric variant through the variant
 * hook, and scan turns each view's variant back into a key. A null from either hook makes that key
 * or view invisible, which is how each subclass filters out resources it cannot carry. Transfers
 * run inside the Fabric transaction derived by FabricTx.ctx, and each walk over the storage's
 * views charges one budget slot per view.
 */
package dev.galranex.pipster.fabric.transfer;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.core.budget.WorkBudget;
import dev.galranex.pipster.core.endpoint.ResourceScanner;
import dev.galranex.pipster.core.endpoint.TransactionalEndpoint;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.core.tx.Tx;
import dev.galranex.pipster.fabric.FabricTx;
import dev.galranex.pipster.resource.FluidKey;
import dev.galranex.pipster.resource.ItemKey;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;

/**
 * A Fabric-Transfer {@link Storage} (items or fluids) as an endpoint. The scan
 * cursor is the index of the storage view to resume at; keys and variants are
 * mapped via the two abstract hooks. The fluid domain is chosen at
 * construction.
 */
public abstract class FabricStorageEndpoint<V> implements TransactionalEndpoint {
    protected final Storage<V> storage;
    private final ResourceDomain domain;

    protected FabricStorageEndpoint(Storage<V> storage, ResourceDomain domain) {
        this.storage = storage;
        this.domain = domain;
    }

    /**
     * Returns null for keys this endpoint cannot carry; insert, extract and amountOf then return
     * 0.
     */
    protected abstract V variant(ResourceKey key);

    /**
     * May return null to hide a view from scan.
     */
    protected abstract ResourceKey key(V variant);

    @Override
    public ResourceDomain domain() {
        return domain;
    }

    @Override
    public boolean supportsExtraction() {
        return storage.supportsExtraction();
    }

    @Override
    public boolean supportsInsertion() {
        return storage.supportsInsertion();
    }

    @Override
    public long insert(ResourceKey key, long max, Tx tx) {
        V v = variant(key);
        return v == null || max <= 0 ? 0 : storage.insert(v, max, FabricTx.ctx(tx));
    }

    @Override
    public long extract(ResourceKey key, long max, Tx tx) {
        V v = variant(key);
        return v == null || max <= 0 ? 0 : storage.extract(v, max, FabricTx.ctx(tx));
    }

    @Override
    public int scan(int cursor, ResourceScanner scanner, WorkBudget work) {
        // Example: with cursor 2, views 0 and 1 are skipped without using budget, and the walk
        // starts at view 2.
        int index = 0;
        for (StorageView<V> view : storage) {
            // The view index is the resume cursor; views before it are skipped.
            int at = index++;
            if (at < cursor) {
                continue;
            }
            if (!work.visitSlots(1)) {
                return at; // resume the walk at the slot we stopped on
            }
            if (view.isResourceBlank() || view.getAmount() <= 0) {
                continue;
            }
            ResourceKey key = key(view.getResource());
            if (key != null && !scanner.visit(key, view.getAmount())) {
                // index is already at + 1 here, so the next scan resumes just after the view that
                // was visited; stopping at view 2 returns 3.
                return index; // the scanner asked to stop
            }
        }
        // Finishing the walk returns 0, so the next scan starts again from the first view.
        return 0;
    }

    @Override
    public long amountOf(ResourceKey key, WorkBudget work) {
        V v = variant(key);
        if (v == null) return 0;
        long total = 0;
        for (StorageView<V> view : storage) {
            // Every view costs one slot, including blank views and views holding other resources.
            if (!work.visitSlots(1)) {
                // When the budget runs out, INCOMPLETE is returned instead of a partial total.
                return INCOMPLETE;
            }
            // The variant comparison includes the component patch, so the same fluid or item with
            // different components is not counted.
            if (!view.isResourceBlank() && view.getResource().equals(v)) {
                total += view.getAmount();
            }
        }
        return total;
    }

    public static final class Items extends FabricStorageEndpoint<ItemVariant> {
        public Items(Storage<ItemVariant> s) {
            super(s, ResourceDomain.ITEM);
        }

        @Override
        protected ItemVariant variant(ResourceKey key) {
            // Keys of any other class map to null, so this endpoint moves items only.
            return key instanceof ItemKey ik ? ItemVariant.of(ik.item(), ik.patch()) : null;
        }

        @Override
        protected ResourceKey key(ItemVariant v) {
            return ItemKey.of(v.getItem(), v.getComponentsPatch());
        }
    }

    public static final class Fluids extends FabricStorageEndpoint<FluidVariant> {
        /**
         * A copy of the domain is kept here because the base class field is private; both hooks
         * read it.
         */
        private final ResourceDomain domain;

        public Fluids(Storage<FluidVariant> s, ResourceDomain domain) {
            super(s, domain);
            this.domain = domain;
        }

        @Override
        protected FluidVariant variant(ResourceKey key) {
            // A fluid key from another domain is rejected, so an endpoint built for FLUID_GAS will
            // not move plain FLUID keys, and a FLUID endpoint will not move FLUID_GAS keys.
            return key instanceof FluidKey fk && fk.domain() == domain
                    ? FluidVariant.of(fk.fluid(), fk.patch()) : null;
        }

        @Override
        protected ResourceKey key(FluidVariant v) {
            FluidKey k = FluidKey.of(v.getFluid(), v.getComponentsPatch());
            // A view whose fluid maps to another domain yields null, so scans on this endpoint
            // skip it.
            return k.domain() == domain ? k : null;
        }
    }
}
