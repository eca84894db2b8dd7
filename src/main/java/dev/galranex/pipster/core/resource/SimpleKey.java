package dev.galranex.pipster.core.resource;

import dev.galranex.pipster.api.ResourceDomain;

import java.util.Objects;

/**
 * Portable {@link ResourceKey} carrying an opaque canonical component string. Equal
 * components strings are required for equal keys, so the string should be produced
 * deterministically.
 */
public record SimpleKey(ResourceDomain domain, String id, String components, long maxStackSize)
        implements ResourceKey {

    /** The key representing energy. */
    public static final SimpleKey ENERGY =
            new SimpleKey(ResourceDomain.ENERGY, "pipster:energy", "", Long.MAX_VALUE);

    public SimpleKey {
        Objects.requireNonNull(domain, "domain");
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(components, "components");
        // Zero or negative stack sizes are rejected, so maxStackSize() is always at least 1.
        if (maxStackSize <= 0) throw new IllegalArgumentException("maxStackSize");
    }

    /** A key with no components; items stack to 64, everything else is unbounded. */
    public static SimpleKey of(ResourceDomain domain, String id) {
        // Items default to a stack of 64. Every other domain is unbounded.
        return new SimpleKey(domain, id, "", domain == ResourceDomain.ITEM ? 64 : Long.MAX_VALUE);
    }

    public static SimpleKey item(String id, int maxStack) {
        // Goes through the canonical constructor, so a non-positive maxStack throws.
        return new SimpleKey(ResourceDomain.ITEM, id, "", maxStack);
    }

    public SimpleKey withComponents(String c) {
        return new SimpleKey(domain, id, c, maxStackSize);
    }

    @Override
    public String toString() {
        // Components are appended with no separator. Empty components leave just "domain/id".
        return domain + "/" + id + (components.isEmpty() ? "" : components);
    }
}
