// Stand-in for Minecraft's DataComponentMap: a read-only set of typed component values.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.mojang.serialization.Codec;

public interface DataComponentMap extends DataComponentGetter {
    DataComponentMap EMPTY = new Simple(Map.of());

    /** Saved like a patch without removals: {"ns:id": value, ...}; transient components are left out. */
    Codec<DataComponentMap> CODEC = DataComponentPatch.CODEC.xmap(DataComponentMap::fromPatch, DataComponentMap::toPatch);

    Set<DataComponentType<?>> keySet();

    default boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    default int size() {
        return keySet().size();
    }

    default boolean isEmpty() {
        return size() == 0;
    }

    private static DataComponentMap fromPatch(DataComponentPatch patch) {
        Builder b = builder();
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.entrySet()) {
            // Removal entries ("!id") from the patch codec are dropped here, so this stub's map
            // codec reads them without an error. Minecraft's map codec takes only plain component
            // ids as keys and fails on such a key.
            e.getValue().ifPresent(v -> b.map.put(e.getKey(), v));
        }
        return b.build();
    }

    private static DataComponentPatch toPatch(DataComponentMap map) {
        DataComponentPatch.Builder b = DataComponentPatch.builder();
        for (DataComponentType<?> type : map.keySet()) b.setRaw(type, map.get(type));
        return b.build();
    }

    static Builder builder() {
        return new Builder();
    }

    final class Builder {
        private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            if (value == null) map.remove(type);
            else map.put(type, value);
            return this;
        }

        public Builder addAll(DataComponentMap other) {
            for (DataComponentType<?> type : other.keySet()) map.put(type, other.get(type));
            return this;
        }

        public DataComponentMap build() {
            return map.isEmpty() ? EMPTY : new Simple(map);
        }
    }

    final class Simple implements DataComponentMap {
        private final Map<DataComponentType<?>, Object> map;

        Simple(Map<DataComponentType<?>, Object> map) {
            this.map = new LinkedHashMap<>(map);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(DataComponentType<? extends T> type) {
            return (T) map.get(type);
        }

        @Override
        public Set<DataComponentType<?>> keySet() {
            return map.keySet();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Simple s && s.map.equals(map);
        }

        @Override
        public int hashCode() {
            return map.hashCode();
        }

        @Override
        public String toString() {
            return map.toString();
        }
    }
}
