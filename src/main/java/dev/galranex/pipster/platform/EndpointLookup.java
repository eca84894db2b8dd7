package dev.galranex.pipster.platform;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.core.endpoint.Endpoint;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

/**
 * Finds an {@link Endpoint} for a face of the network. Each loader supplies its own implementation.
 */
public interface EndpointLookup {

    /** Whether anything usable sits on this face. */
    boolean hasHandler(ServerLevel level, BlockPos pos, Direction face, ResourceKind kind);

    /**
     * Resolve the endpoint on this face for {@code domain}, or {@code null}.
     *
     * <p>{@code slot} is a per-peer mutable scratch ({@link CacheSlot#value}/{@link CacheSlot#key})
     * the implementation may use to cache a resolved value; {@code onChange} is run when the endpoint
     * at this face changes or disappears.
     */
    Endpoint find(ServerLevel level, BlockPos pos, Direction face, ResourceKind kind,
            ResourceDomain domain, CacheSlot slot, Runnable onChange);

    /** Per-peer scratch slot. */
    final class CacheSlot {
        /**
         * Untyped: it holds whatever the lookup implementation stored there, and only that
         * implementation reads it back.
         */
        public Object value;
        public long key = Long.MIN_VALUE; // initial key, so the first use resolves
    }
}
