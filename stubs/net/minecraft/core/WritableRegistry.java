// Stand-in for Minecraft's WritableRegistry: a registry that takes new entries and tag bindings.
package net.minecraft.core;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface WritableRegistry<T> extends Registry<T> {
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    /** Replaces every tag binding of this registry (tags absent from the map become unbound). */
    void bindTags(Map<TagKey<T>, List<Holder<T>>> tags);
}
