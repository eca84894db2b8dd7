/*
 * Storage access whose insert and extract take part in a Tx, so semantics() reports TRANSACTIONAL.
 * Callers then undo partial moves by rolling back the transaction rather than by simulating first.
 */
package dev.galranex.pipster.core.endpoint;

import dev.galranex.pipster.api.TransferSemantics;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.core.tx.Tx;

/** Storage whose mutations take part in a {@link Tx}. */
public non-sealed interface TransactionalEndpoint extends Endpoint {

    @Override
    default TransferSemantics semantics() {
        return TransferSemantics.TRANSACTIONAL;
    }

    long insert(ResourceKey key, long amount, Tx tx);

    long extract(ResourceKey key, long amount, Tx tx);
}
