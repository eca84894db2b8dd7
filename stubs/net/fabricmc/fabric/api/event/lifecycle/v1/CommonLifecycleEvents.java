// Stand-in for Fabric API's CommonLifecycleEvents: TAGS_LOADED fires after tags were (re)loaded.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.RegistryAccess;

public final class CommonLifecycleEvents {
    public static final Event<TagsLoaded> TAGS_LOADED = EventFactory.createArrayBacked(TagsLoaded.class,
            listeners -> (registries, client) -> {
                for (TagsLoaded l : listeners) l.onTagsLoaded(registries, client);
            });

    private CommonLifecycleEvents() {
    }

    @FunctionalInterface
    public interface TagsLoaded {
        /** client is true when the tags arrived on the client from a server. */
        void onTagsLoaded(RegistryAccess registries, boolean client);
    }
}
