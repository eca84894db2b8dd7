package dev.galranex.pipster.core.resource;

import dev.galranex.pipster.api.ResourceDomain;

/**
 * Identity of a resource within a domain. Amount is transferred separately and is not part
 * of the key.
 */
public interface ResourceKey {

    ResourceDomain domain();

    /**
     * Resource identity string (e.g. registry id), optionally namespaced as {@code namespace:path}.
     */
    String id();

    /** Namespace part of {@link #id()} (defaults to {@code minecraft} if no namespace present). */
    default String namespace() {
        String id = id();
        // Only the first colon splits the id, so "a:b:c" has namespace "a".
        int colon = id.indexOf(':');
        // An id without any colon falls back to "minecraft".
        return colon < 0 ? "minecraft" : id.substring(0, colon);
    }

    /** Largest stack of the resource this key represents. Unbounded by default. */
    default long maxStackSize() {
        return Long.MAX_VALUE;
    }

    /**
     * Whether the data needed to verify full identity was available.
     */
    default boolean isResolved() {
        return true;
    }
}
