package dev.galranex.pipster.transport;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.core.budget.WorkBudget;
import dev.galranex.pipster.core.endpoint.ResourceScanner;
import dev.galranex.pipster.core.endpoint.TransactionalEndpoint;
import dev.galranex.pipster.core.resource.BudgetScale;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.core.tesseract.ChannelService;
import dev.galranex.pipster.core.tesseract.TesseractSide;
import dev.galranex.pipster.core.tx.Tx;

/**
 * Adapts one Tesseract side attached to a pipe as a transport endpoint: inserting offers the resource
 * into the side's channel. No extraction - a side is not a source.
 */
record TesseractSideEndpoint(ChannelService channels, TesseractSide side, ResourceKind kind, ResourceDomain domain)
		implements TransactionalEndpoint {

	/**
	 * Without an explicit domain, the kind's budget domain is used.
	 */
	TesseractSideEndpoint(ChannelService channels, TesseractSide side, ResourceKind kind) {
		this(channels, side, kind, BudgetScale.budgetDomain(kind));
	}

	@Override public boolean supportsExtraction() { return false; }

	@Override
	public long insert(ResourceKey key, long amount, Tx parent) {
		// A key of another kind is refused before the channel is touched.
		if (key.domain().kind() != kind) return 0;
		// Always a real offer, never a simulation, made under the caller's transaction.
		return channels.offerIntoSide(side, key, amount, parent, false);
	}

	@Override
	public long extract(ResourceKey key, long amount, Tx parent) {
		return 0;
	}

	@Override
	public int scan(int cursor, ResourceScanner scanner, WorkBudget work) {
		// Nothing to scan; 0 ends the pass immediately.
		return 0;
	}

	@Override
	public long amountOf(ResourceKey key, WorkBudget work) {
		return UNSUPPORTED; // not a source
	}
}
