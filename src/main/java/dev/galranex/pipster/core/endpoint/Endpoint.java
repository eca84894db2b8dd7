package dev.galranex.pipster.core.endpoint;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.api.TransferSemantics;
import dev.galranex.pipster.core.budget.WorkBudget;
import dev.galranex.pipster.core.resource.ResourceKey;

/**
 * Driver-neutral storage access in canonical resource amounts.
 *
 * <p>{@code UNSUPPORTED} (-1) means the operation does not apply;
 * {@code INCOMPLETE} (-2) means the operation was attempted but could not
 * finish. Two sentinels keep "no support" and "unknown remainder" apart.
 */
public sealed interface Endpoint permits TransactionalEndpoint, LegacyEndpoint {

    /**
     * Both sentinels are negative, so check for them before using a result as an amount.
     */
    long UNSUPPORTED = -1;
    long INCOMPLETE = -2;    // attempted-but-unfinished; distinct from "no support"

    ResourceDomain domain();

    TransferSemantics semantics();

    /** False when the endpoint cannot be extracted from. */
    default boolean supportsExtraction() {
        // One-way endpoints override these defaults to refuse the direction they lack.
        return true;
    }

    /** False when the endpoint cannot be inserted into. */
    default boolean supportsInsertion() {
        return true;
    }

    /**
     * Scans candidate resources and their available amounts until done, the
     * visitor stops or the shared budget exhausts.
     */
    int scan(int cursor, ResourceScanner scanner, WorkBudget budget);

    /**
     * Raw, uncapped amount of {@code key} held.
     */
    long amountOf(ResourceKey key, WorkBudget budget);
}
