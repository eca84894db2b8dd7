package dev.galranex.pipster.core.endpoint;

import dev.galranex.pipster.core.resource.ResourceKey;

/**
 * The amount is what the endpoint holds of the key. Returning false ends the scan early.
 */
@FunctionalInterface
public interface ResourceScanner {

    /** Returns false to stop scanning. */
    boolean visit(ResourceKey key, long amount);
}
