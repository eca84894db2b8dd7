/*
 * Wraps a GasHandler as a gas-domain LegacyEndpoint. Each call first narrows the key to a gas
 * SimpleKey, and any other key yields zero or no effect. Simulated calls clamp the handler's
 * answer into 0..max, while the real insert returns it unchanged and the real extract forwards a
 * positive amount to the sink. scan and amountOf walk the tanks in index order and spend one slot
 * visit per tank from the shared WorkBudget.
 */
package dev.galranex.pipster.transport;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.api.gas.GasHandler;
import dev.galranex.pipster.api.gas.GasStack;
import dev.galranex.pipster.core.budget.WorkBudget;
import dev.galranex.pipster.core.endpoint.LegacyEndpoint;
import dev.galranex.pipster.core.endpoint.ResourceScanner;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.core.resource.SimpleKey;

/** Adapts a legacy {@link GasHandler}. */
public record GasApiEndpoint(GasHandler handler) implements LegacyEndpoint {

	@Override public ResourceDomain domain() { return ResourceDomain.GAS; }

	/**
	 * Yields null for keys that are not SimpleKey or belong to another domain; every caller turns
	 * null into a zero result.
	 */
	private static SimpleKey key(ResourceKey k) { return k instanceof SimpleKey s && s.domain() == ResourceDomain.GAS ? s : null; }

	@Override
	public long simulateInsert(ResourceKey key, long max) {
		SimpleKey k = key(key);
		// Clamp example: max 100 with the handler reporting 150 returns 100; a negative report
		// returns 0.
		return k == null ? 0 : Math.max(0, Math.min(max, handler.insert(k.id(), k.components(), max, true)));
	}

	@Override
	public long insert(ResourceKey key, long max) {
		SimpleKey k = key(key);
		return k == null ? 0 : handler.insert(k.id(), k.components(), max, false);
	}

	@Override
	public long simulateExtract(ResourceKey key, long max) {
		SimpleKey k = key(key);
		return k == null ? 0 : Math.max(0, Math.min(max, handler.extract(k.id(), k.components(), max, true)));
	}

	@Override
	public void extract(ResourceKey key, long max, ExtractSink sink) {
		SimpleKey k = key(key);
		if (k == null) return;
		long n = handler.extract(k.id(), k.components(), max, false);
		// The sink is not called when nothing moved.
		if (n > 0) sink.accept(k, n);
	}

	@Override
	public int scan(int cursor, ResourceScanner scanner, WorkBudget work) {
		int tanks = handler.tanks();
		for (int i = cursor; i < tanks; i++) {
			// On an exhausted budget, returns i so the next scan resumes at this same unvisited
			// tank.
			if (!work.visitSlots(1)) return i;
			GasStack g = handler.gas(i);
			if (g != null && !g.isEmpty()
					&& !scanner.visit(SimpleKey.of(ResourceDomain.GAS, g.gasId()).withComponents(g.components()), g.amount()))
				return i + 1 >= tanks ? 0 : i + 1;
		}
		// 0 means the pass finished and the next scan restarts from the first tank.
		return 0;
	}

	@Override
	public long amountOf(ResourceKey key, WorkBudget work) {
		SimpleKey k = key(key);
		if (k == null) return 0;
		long t = 0;
		for (int i = 0; i < handler.tanks(); i++) {
			// INCOMPLETE marks a partial count. Callers must not treat t as the total.
			if (!work.visitSlots(1)) return INCOMPLETE; // partial: unknown total
			GasStack g = handler.gas(i);
			// Sums every tank holding the same gas id and components.
			if (g != null && g.sameGas(k.id(), k.components())) t += g.amount();
		}
		return t;
	}
}
