package dev.galranex.pipster.api;

/**
 * How a provider honours transfers: transactionally, or by simulating and then executing.
 */
public enum TransferSemantics {
    TRANSACTIONAL,
    /**
     * The provider is simulated first, and then the same transfer is performed for real.
     */
    SIMULATE_EXECUTE
}
