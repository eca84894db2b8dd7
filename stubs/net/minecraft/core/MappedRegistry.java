// Stand-in for Minecraft's MappedRegistry: an insertion-ordered registry with numeric ids,
// intrusive holders, tag bindings and an optional default entry (as the defaulted registries have).
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultKey;
    private final Runnable beforeLookup;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> intrusive = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byNumericId = new ArrayList<>();
    private final Map<T, Integer> toNumericId = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new ConcurrentHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null, null);
    }

    /**
     * @param defaultKey entry answered for unknown ids/values (null for none)
     * @param beforeLookup run before lookups by id, iteration and tag queries (the built-in registries
     *                     use it to make sure the vanilla entries are there)
     */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Identifier defaultKey, Runnable beforeLookup) {
        this.key = key;
        this.defaultKey = defaultKey;
        this.beforeLookup = beforeLookup;
    }

    private void ready() {
        if (beforeLookup != null) beforeLookup.run();
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> k, T value) {
        if (value == null) throw new NullPointerException("Registering null under " + k);
        Identifier id = k.identifier();
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate key " + id + " in registry " + key);
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value " + value + " already registered as " + byValue.get(value).key());
        }
        Holder.Reference<T> ref = intrusive.remove(value);
        if (ref == null) ref = new Holder.Reference<>(k, value);
        ref.bindKey(k);
        ref.bindValue(value);
        byId.put(id, ref);
        byValue.put(value, ref);
        toNumericId.put(value, byNumericId.size());
        byNumericId.add(ref);
        return ref;
    }

    @Override
    public synchronized Holder.Reference<T> createIntrusiveHolder(T value) {
        Holder.Reference<T> existing = byValue.get(value);
        if (existing != null) return existing;
        return intrusive.computeIfAbsent(value, v -> new Holder.Reference<>(null, v));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().identifier() : defaultKey;
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? Optional.empty() : Optional.of(ref.key());
    }

    @Override
    public int getId(T value) {
        // An unknown value gives -1 even when a default key is set. Minecraft's defaulted registry
        // answers the default entry's id instead.
        Integer i = toNumericId.get(value);
        return i == null ? -1 : i;
    }

    @Override
    public T byId(int id) {
        ready();
        return id >= 0 && id < byNumericId.size() ? byNumericId.get(id).value() : defaultValue();
    }

    private T defaultValue() {
        if (defaultKey == null) return null;
        Holder.Reference<T> ref = byId.get(defaultKey);
        return ref == null ? null : ref.value();
    }

    @Override
    public T getValue(Identifier id) {
        ready();
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref != null ? ref.value() : defaultValue();
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        ready();
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        ready();
        HolderSet.Named<T> named = tags.get(tag);
        return named != null && named.isBound() ? Optional.of(named) : Optional.empty();
    }

    /** The live holder set of the tag, bound or not (it fills in when the tag loader binds it). */
    public HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) {
        return tags.computeIfAbsent(tag, HolderSet.Named::new);
    }

    @Override
    public synchronized Set<Identifier> keySet() {
        ready();
        return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public synchronized Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        ready();
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> ref : byId.values()) out.add(new AbstractMap.SimpleImmutableEntry<>(ref.key(), ref.value()));
        return out;
    }

    @Override
    public int size() {
        ready();
        return byId.size();
    }

    @Override
    public synchronized Iterator<T> iterator() {
        ready();
        List<T> values = new ArrayList<>(byId.size());
        for (Holder.Reference<T> ref : byId.values()) values.add(ref.value());
        return values.iterator();
    }

    @Override
    public synchronized Stream<Holder.Reference<T>> listElements() {
        ready();
        return new ArrayList<>(byId.values()).stream();
    }

    @Override
    public Stream<HolderSet.Named<T>> listTags() {
        ready();
        return new ArrayList<>(tags.values()).stream().filter(HolderSet.Named::isBound);
    }

    @Override
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<Holder.Reference<T>, Set<TagKey<T>>> perHolder = new HashMap<>();
        for (Holder.Reference<T> ref : byId.values()) perHolder.put(ref, new LinkedHashSet<>());
        for (Map.Entry<TagKey<T>, List<Holder<T>>> e : newTags.entrySet()) {
            for (Holder<T> h : e.getValue()) {
                // Direct holders in a tag are skipped when holders learn their tags, but they stay
                // in the named set. Minecraft's tag binding throws on a direct holder found in a
                // tag.
                if (h instanceof Holder.Reference<T> ref) perHolder.computeIfAbsent(ref, r -> new LinkedHashSet<>()).add(e.getKey());
            }
        }
        for (Map.Entry<TagKey<T>, HolderSet.Named<T>> e : tags.entrySet()) {
            if (!newTags.containsKey(e.getKey())) e.getValue().unbind();
        }
        for (Map.Entry<TagKey<T>, List<Holder<T>>> e : newTags.entrySet()) {
            tags.computeIfAbsent(e.getKey(), HolderSet.Named::new).bind(e.getValue());
        }
        perHolder.forEach(Holder.Reference::bindTags);
    }

    @Override
    public String toString() {
        return "Registry[" + key + " (" + byId.size() + " entries)]";
    }
}
