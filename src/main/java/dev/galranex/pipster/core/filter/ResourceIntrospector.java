package dev.galranex.pipster.core.filter;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.core.resource.ResourceKey;

/**
 * Core-side view of loaded registries and canonical item components.
 */
public interface ResourceIntrospector {

    boolean hasTag(ResourceKey key, String tagId);

    /**
     * Canonical exact-component matcher.
     */
    String componentsKey(ResourceKey key);

    /** Loaded-registry id membership in {@code domain}. */
    boolean isKnownId(ResourceDomain domain, String id);

    /** Loaded-tag membership in {@code domain}. */
    boolean isKnownTag(ResourceDomain domain, String tagId);

    /** Tag-membership snapshot generation for cache invalidation. */
    default long tagEpoch() {
        return 0;
    }

    /**
     * NONE treats every id and tag as known but gives no key any tag, so tag rules never match
     * under it.
     */
    ResourceIntrospector NONE = new ResourceIntrospector() {
        public boolean hasTag(ResourceKey k, String t) {
            return false;
        }

        public String componentsKey(ResourceKey k) {
            return "";
        }

        public boolean isKnownId(ResourceDomain d, String id) {
            return true;
        }

        public boolean isKnownTag(ResourceDomain d, String tag) {
            return true;
        }
    };
}
