package dev.galranex.pipster.core.transfer;

import dev.galranex.pipster.core.tx.Tx;

/**
 * Supplies the outer transaction for endpoint calls.
 */
@FunctionalInterface
public interface TxProvider {
	/** Returns the outer transaction. */
	Tx openOuter();
}
