/*
 * Adapts a NeoForge fluid handler to the endpoint contract for one configured resource domain. The
 * engine's droplet amounts are converted to whole millibuckets going in, and back to droplets
 * coming out. Requests become FluidStacks built from the key's fluid and component patch, and keys
 * read back from the handler are rebuilt with FluidKey.of, so matching relies on FluidKey
 * equality. Scanning and counting walk the tanks by index under a WorkBudget.
 */
package dev.galranex.pipster.neoforge.transfer;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.core.budget.WorkBudget;
import dev.galranex.pipster.core.endpoint.LegacyEndpoint;
import dev.galranex.pipster.core.endpoint.ResourceScanner;
import dev.galranex.pipster.core.resource.FluidUnits;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.resource.FluidKey;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** Bridges NeoForge {@link IFluidHandler} into the engine's canonical fluid-droplet domain. */
public record FluidHandlerEndpoint(IFluidHandler h, ResourceDomain domain) implements LegacyEndpoint {
    private FluidKey key(ResourceKey key) {
        // Returns null for non-fluid keys and for fluid keys from another domain; every transfer
        // method treats null as nothing to do.
        return key instanceof FluidKey fk && fk.domain() == domain ? fk : null;
    }

    private static FluidStack stack(FluidKey key, int milliBuckets) {
        return new FluidStack(key.fluid().builtInRegistryHolder(), milliBuckets, key.patch());
    }

    private FluidKey keyOf(FluidStack stack) {
        return stack.isEmpty() ? null : FluidKey.of(stack.getFluid(), stack.getComponentsPatch());
    }

    @Override public long simulateInsert(ResourceKey key, long maxAmount) {
        FluidKey fk = key(key);
        // Because the amount is rounded down, a request smaller than one millibucket becomes 0 and
        // returns early without calling the handler.
        int milliBuckets = FluidUnits.dropletsToIntMbFloor(maxAmount);
        if (fk == null || milliBuckets <= 0) return 0L;
        // The simulated fill is bounded to the range 0 to milliBuckets before it is converted back
        // to droplets.
        return FluidUnits.mbToDroplets(Math.max(0, Math.min(milliBuckets, h.fill(stack(fk, milliBuckets), IFluidHandler.FluidAction.SIMULATE))));
    }

    @Override public long insert(ResourceKey key, long maxAmount) {
        FluidKey fk = key(key);
        int milliBuckets = FluidUnits.dropletsToIntMbFloor(maxAmount);
        if (fk == null || milliBuckets <= 0) return 0L;
        return FluidUnits.mbToDroplets(h.fill(stack(fk, milliBuckets), IFluidHandler.FluidAction.EXECUTE));
    }

    @Override public long simulateExtract(ResourceKey key, long maxAmount) {
        FluidKey fk = key(key);
        int milliBuckets = FluidUnits.dropletsToIntMbFloor(maxAmount);
        if (fk == null || milliBuckets <= 0) return 0L;
        FluidStack drained = h.drain(stack(fk, milliBuckets), IFluidHandler.FluidAction.SIMULATE);
        FluidKey extracted = keyOf(drained);
        // A simulated drain is reported only when the handler returns the same fluid key that was
        // asked for; an empty or different fluid counts as 0.
        if (extracted == null || !extracted.equals(fk)) return 0L;
        return FluidUnits.mbToDroplets(Math.min(milliBuckets, drained.getAmount()));
    }

    @Override public void extract(ResourceKey key, long maxAmount, ExtractSink sink) {
        FluidKey fk = key(key);
        int milliBuckets = FluidUnits.dropletsToIntMbFloor(maxAmount);
        if (fk == null || milliBuckets <= 0) return;
        FluidStack drained = h.drain(stack(fk, milliBuckets), IFluidHandler.FluidAction.EXECUTE);
        FluidKey extracted = keyOf(drained);
        // The sink receives the fluid key that was actually drained, rebuilt from the returned
        // stack.
        if (extracted != null) sink.accept(extracted, FluidUnits.mbToDroplets(drained.getAmount()));
    }

    @Override public int scan(int cursor, ResourceScanner scanner, WorkBudget budget) {
        int tanks = h.getTanks();
        for (int index = cursor; index < tanks; index++) {
            // When the budget runs out, the index of the tank not yet visited is returned, so the
            // next call resumes there.
            if (!budget.visitSlots(1)) return index;
            FluidStack stack = h.getFluidInTank(index);
            FluidKey key = keyOf(stack);
            // When the scanner returns false, the scan stops after this tank and returns the next
            // index, wrapping to 0 if this was the last tank. Tanks of another domain are skipped.
            if (key != null && key.domain() == domain && !scanner.visit(key, FluidUnits.mbToDroplets(stack.getAmount()))) return index + 1 >= tanks ? 0 : index + 1;
        }
        return 0;
    }

    @Override public long amountOf(ResourceKey key, WorkBudget budget) {
        FluidKey target = key(key);
        if (target == null) return 0L;
        // INCOMPLETE signals that the budget ran out before counting
        if (!budget.visitSlots(h.getTanks())) return INCOMPLETE;
        // The whole tank count is charged up front, so the loop below runs without further budget
        // checks.
        long total = 0L;
        for (int index = 0; index < h.getTanks(); index++) {
            FluidStack stack = h.getFluidInTank(index);
            if (target.equals(keyOf(stack))) total += FluidUnits.mbToDroplets(stack.getAmount());
        }
        return total;
    }
}
