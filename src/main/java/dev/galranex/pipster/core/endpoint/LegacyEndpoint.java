/*
 * Storage access for endpoints that offer separate simulate and execute calls instead of
 * transactions, so semantics() reports SIMULATE_EXECUTE. Callers can probe with simulateInsert or
 * simulateExtract before committing. Executed extraction reports what moved through an ExtractSink
 * callback rather than a return value.
 */
package dev.galranex.pipster.core.endpoint;

import dev.galranex.pipster.api.TransferSemantics;
import dev.galranex.pipster.core.resource.ResourceKey;

public non-sealed interface LegacyEndpoint extends Endpoint {

    @Override
    default TransferSemantics semantics() {
        return TransferSemantics.SIMULATE_EXECUTE;
    }

    long simulateInsert(ResourceKey key, long amount);

    /**
     * Executes an insertion.
     */
    long insert(ResourceKey key, long amount);

    long simulateExtract(ResourceKey key, long amount);

    /**
     * Executes extraction. {@code sink} receives each extracted fragment.
     */
    void extract(ResourceKey key, long amount, ExtractSink sink);

    @FunctionalInterface
    interface ExtractSink {

        void accept(ResourceKey key, long amount);
    }
}
