package dev.galranex.pipster.transport;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.api.gas.GasHandler;
import dev.galranex.pipster.api.gas.GasStack;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.core.resource.SimpleKey;
import dev.galranex.pipster.core.tx.Tx;

/**
 * Insert-only gas handler: every insert is forwarded as an offer to the {@link Target}. It exposes no
 * tanks and allows no extraction.
 */
public record GasIngress(Target target) implements GasHandler {

	@FunctionalInterface
	public interface Target {
		long offer(ResourceKey key, long amount, Tx parent, boolean simulate);
	}

	/**
	 * With zero tanks, scans and amount queries see nothing here.
	 */
	@Override public int tanks() { return 0; }
	@Override public GasStack gas(int tank) { return GasStack.EMPTY; }
	@Override public long capacity(int tank) { return 0; }

	@Override
	public long insert(String gasId, String components, long amount, boolean simulate) {
		// Zero or negative amounts return 0 without reaching the target.
		if (amount <= 0) return 0;
		// Passes no parent transaction; the simulate flag is forwarded unchanged.
		return target.offer(SimpleKey.of(ResourceDomain.GAS, gasId).withComponents(components), amount, null, simulate);
	}

	@Override
	public long extract(String gasId, String components, long amount, boolean simulate) {
		return 0;
	}
}
