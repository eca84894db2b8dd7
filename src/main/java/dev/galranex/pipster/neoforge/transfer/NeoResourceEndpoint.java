/*
 * Adapts a NeoForge ResourceHandler to the transactional endpoint contract for one fixed domain.
 * Subclasses supply the conversion between host keys and native resources, plus a scale factor.
 * The shared insert, extract, scan and amountOf use that factor to convert amounts between
 * internal units and handler units. Items use a scale of 1; fluids use FluidUnits.DROPLETS_PER_MB
 * and are further limited to the domain given at construction.
 */
package dev.galranex.pipster.neoforge.transfer;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.core.budget.WorkBudget;
import dev.galranex.pipster.core.endpoint.ResourceScanner;
import dev.galranex.pipster.core.endpoint.TransactionalEndpoint;
import dev.galranex.pipster.core.resource.FluidUnits;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.core.tx.Tx;
import dev.galranex.pipster.core.util.CheckedMath;
import dev.galranex.pipster.resource.FluidKey;
import dev.galranex.pipster.resource.ItemKey;

import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.Resource;

/**
 * {@link ResourceHandler}-backed endpoint with a fixed domain. Amounts are scaled per
 * handler unit (items 1, fluids 81); keys of a foreign domain map to no resource.
 */
public abstract class NeoResourceEndpoint<R extends Resource> implements TransactionalEndpoint {
    protected final ResourceHandler<R> handler;
    private final ResourceDomain domain;

    protected NeoResourceEndpoint(ResourceHandler<R> handler, ResourceDomain domain) {
        this.handler = handler;
        this.domain = domain;
    }

    /** host key → R, or null if the key's domain is foreign. */
    protected abstract R resource(ResourceKey key);

    protected abstract ResourceKey key(R resource);

    protected abstract long scale();   // internal units per handler unit (items 1, fluids 81)

    @Override
    public ResourceDomain domain() {
        return domain;
    }

    @Override
    public long insert(ResourceKey key, long maxAmount, Tx tx) {
        R r = resource(key);
        // Integer division drops any part smaller than one handler unit. With a scale of 81, a
        // request of 200 becomes 2 units and at most 162 is reported moved; a request below 81
        // becomes 0 units and returns 0.
        int units = CheckedMath.clampToInt(maxAmount / scale());
        if (r == null || units <= 0) return 0;
        return handler.insert(r, units, NeoTx.ctx(tx)) * scale();
    }

    @Override
    public long extract(ResourceKey key, long maxAmount, Tx tx) {
        R r = resource(key);
        int units = CheckedMath.clampToInt(maxAmount / scale());
        if (r == null || units <= 0) return 0;
        // The handler answers in handler units, so the result is multiplied back by scale to
        // report internal units.
        return handler.extract(r, units, NeoTx.ctx(tx)) * scale();
    }

    @Override
    public int scan(int cursor, ResourceScanner scanner, WorkBudget work) {
        int size = handler.size();
        // Scanning resumes at the given slot, and every slot costs one unit of budget before it is
        // read, even an empty one.
        for (int i = cursor; i < size; i++) {
            // Returning i when the budget runs out makes the next call start at this same unread
            // slot.
            if (!work.visitSlots(1)) return i;
            R r = handler.getResource(i);
            if (r == null || r.isEmpty()) continue;
            long amt = handler.getAmountAsLong(i);
            if (amt <= 0) continue;
            ResourceKey k = key(r);
            // Resources whose key is null, such as fluids of another domain, are skipped; the
            // amount is multiplied by scale through CheckedMath.mulSat.
            if (k != null && !scanner.visit(k, CheckedMath.mulSat(amt, scale()))) {
                // When the scanner asks to stop, the next call resumes after this slot and wraps
                // to 0 past the last one, e.g. with 3 slots a stop at slot 2 returns 0.
                return i + 1 >= size ? 0 : i + 1;
            }
        }
        return 0;
    }

    @Override
    public long amountOf(ResourceKey key, WorkBudget work) {
        R r = resource(key);
        if (r == null) return 0;
        // The whole handler size is charged up front. INCOMPLETE means the budget refused, as distinct
        // from an amount of 0.
        if (!work.visitSlots(handler.size())) return INCOMPLETE;
        long total = 0;
        // Only slots whose resource equals the requested one are summed, each scaled and added
        // through CheckedMath.
        for (int i = 0; i < handler.size(); i++) {
            if (r.equals(handler.getResource(i))) {
                total = CheckedMath.addSat(total, CheckedMath.mulSat(handler.getAmountAsLong(i), scale()));
            }
        }
        return total;
    }

    public static final class Items extends NeoResourceEndpoint<ItemResource> {
        public Items(ResourceHandler<ItemResource> h) {
            super(h, ResourceDomain.ITEM);
        }

        @Override
        protected ItemResource resource(ResourceKey key) {
            return key instanceof ItemKey ik
                    ? ItemResource.of(ik.item(), ik.patch()) : null;
        }

        @Override
        protected ResourceKey key(ItemResource r) {
            return ItemKey.of(r.getItem(), r.getComponentsPatch());
        }

        @Override
        protected long scale() {
            return 1;
        }
    }

    public static final class Fluids extends NeoResourceEndpoint<FluidResource> {
        /**
         * The domain is kept here as well because the base class field is private and both
         * conversions below need it.
         */
        private final ResourceDomain domain;

        public Fluids(ResourceHandler<FluidResource> h, ResourceDomain domain) {
            super(h, domain);
            this.domain = domain;
        }

        @Override
        protected FluidResource resource(ResourceKey key) {
            // A FluidKey from another domain yields no resource, so a FLUID endpoint moves no
            // FLUID_GAS fluids and the reverse.
            return key instanceof FluidKey fk && fk.domain() == domain
                    ? FluidResource.of(fk.fluid(), fk.patch()) : null;
        }

        @Override
        protected ResourceKey key(FluidResource r) {
            var k = FluidKey.of(r.getFluid(), r.getComponentsPatch());
            // The key's domain comes from FluidKey.of, and a mismatch returns null so scan leaves
            // that fluid out.
            return k.domain() == domain ? k : null;
        }

        @Override
        protected long scale() {
            return FluidUnits.DROPLETS_PER_MB;
        }
    }
}
