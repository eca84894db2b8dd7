package dev.galranex.pipster.core.transfer;

import dev.galranex.pipster.core.resource.ResourceKey;

/** Hook for transfer engine events. All methods default to no-ops. */
public interface TransferListener {

    default void onMoved(ResourceKey key, long amount) {}

    /**
     * The engine passes the string "source" or "target" as endpoint.
     */
    default void onAnomaly(Object endpoint, String reason) {}

    /**
     * A null-object default, so the engine never checks for a missing listener.
     */
    TransferListener NONE = new TransferListener() {};
}
