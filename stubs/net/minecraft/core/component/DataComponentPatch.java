// Stand-in for Minecraft's DataComponentPatch: the components a stack adds to or removes from its
// item's defaults; value equality, a Codec ("id": value, "!id": {} for removals) and a stream codec.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch patch) {
            Map<String, T> out = new LinkedHashMap<>();
            StringBuilder errors = new StringBuilder();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.map.entrySet()) {
                DataComponentType<?> type = e.getKey();
                if (type.isTransient()) continue;
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (id == null) {
                    errors.append("Unregistered component ").append(type).append("; ");
                    continue;
                }
                if (e.getValue().isEmpty()) {
                    out.put("!" + id, ops.createMap(Map.of()));
                } else {
                    DataResult<T> value = encodeValue(ops, type, e.getValue().get());
                    value.resultOrPartial(err -> errors.append(id).append(": ").append(err).append("; "))
                            .ifPresent(v -> out.put(id.toString(), v));
                }
            }
            T map = ops.createMap(out);
            if (errors.length() == 0) return DataResult.success(map);
            String msg = errors.toString();
            return DataResult.error(() -> msg, map);
        }

        @Override
        public <T> DataResult<DataComponentPatch> parse(DynamicOps<T> ops, T input) {
            DataResult<MapLike<T>> mapResult = ops.getMap(input);
            if (mapResult.isError()) return DataResult.error(() -> "Not a component map: " + input);
            Builder builder = builder();
            StringBuilder errors = new StringBuilder();
            mapResult.getOrThrow().entries().forEach(e -> {
                String key = e.getKey();
                boolean removed = key.startsWith("!");
                Identifier id = Identifier.tryParse(removed ? key.substring(1) : key);
                DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                if (type == null) {
                    errors.append("No component with type: '").append(key).append("'; ");
                } else if (removed) {
                    builder.map.put(type, Optional.empty());
                } else if (type.isTransient()) {
                    errors.append("'").append(key).append("' is not a persistent component; ");
                } else {
                    DataResult<?> value = type.codecOrThrow().parse(ops, e.getValue());
                    value.resultOrPartial(err -> errors.append(key).append(": ").append(err).append("; "))
                            .ifPresent(v -> builder.map.put(type, Optional.of(v)));
                }
            });
            if (errors.length() == 0) return DataResult.success(builder.build());
            String msg = errors.toString();
            return DataResult.error(() -> msg, builder.build());
        }

        @Override
        public String toString() {
            return "DataComponentPatch";
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = StreamCodec.of(
            DataComponentPatch::write, DataComponentPatch::read);

    private final Map<DataComponentType<?>, Optional<?>> map;

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = map;
    }

    @SuppressWarnings("unchecked")
    private static <T, V> DataResult<T> encodeValue(DynamicOps<T> ops, DataComponentType<V> type, Object value) {
        return type.codecOrThrow().encodeStart(ops, (V) value);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Present Optional: set to that value; empty Optional: removed; null: not part of the patch. */
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) {
        return (Optional<? extends T>) map.get(type);
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return Collections.unmodifiableMap(map).entrySet();
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    Map<DataComponentType<?>, Optional<?>> asMap() {
        return map;
    }

    private static void write(RegistryFriendlyByteBuf buf, DataComponentPatch patch) {
        int added = 0;
        int removed = 0;
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.map.entrySet()) {
            if (e.getKey().streamCodec() == null) continue;
            if (e.getValue().isPresent()) added++;
            else removed++;
        }
        ByteBufCodecs.VAR_INT.encode(buf, added);
        ByteBufCodecs.VAR_INT.encode(buf, removed);
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.map.entrySet()) {
            if (e.getKey().streamCodec() == null || e.getValue().isEmpty()) continue;
            ByteBufCodecs.VAR_INT.encode(buf, BuiltInRegistries.DATA_COMPONENT_TYPE.getId(e.getKey()));
            writeValue(buf, e.getKey(), e.getValue().get());
        }
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.map.entrySet()) {
            if (e.getKey().streamCodec() == null || e.getValue().isPresent()) continue;
            ByteBufCodecs.VAR_INT.encode(buf, BuiltInRegistries.DATA_COMPONENT_TYPE.getId(e.getKey()));
        }
    }

    @SuppressWarnings("unchecked")
    private static <V> void writeValue(RegistryFriendlyByteBuf buf, DataComponentType<V> type, Object value) {
        type.streamCodec().encode(buf, (V) value);
    }

    private static DataComponentPatch read(RegistryFriendlyByteBuf buf) {
        int added = ByteBufCodecs.VAR_INT.decode(buf);
        int removed = ByteBufCodecs.VAR_INT.decode(buf);
        Builder builder = builder();
        for (int i = 0; i < added; i++) {
            DataComponentType<?> type = typeById(ByteBufCodecs.VAR_INT.decode(buf));
            builder.map.put(type, Optional.of(type.streamCodec().decode(buf)));
        }
        for (int i = 0; i < removed; i++) {
            builder.map.put(typeById(ByteBufCodecs.VAR_INT.decode(buf)), Optional.empty());
        }
        return builder.build();
    }

    private static DataComponentType<?> typeById(int id) {
        DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.byId(id);
        if (type == null || type.streamCodec() == null) throw new IllegalStateException("Unknown component type id " + id);
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof DataComponentPatch p && p.map.equals(map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : map.entrySet()) {
            if (!first) sb.append(", ");
            first = false;
            if (e.getValue().isPresent()) sb.append(e.getKey()).append("=>").append(e.getValue().get());
            else sb.append('!').append(e.getKey());
        }
        return sb.append('}').toString();
    }

    public static final class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            map.put(type, Optional.of(value));
            return this;
        }

        Builder setRaw(DataComponentType<?> type, Object value) {
            map.put(type, Optional.of(value));
            return this;
        }

        public Builder remove(DataComponentType<?> type) {
            map.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() {
            return map.isEmpty() ? EMPTY : new DataComponentPatch(new LinkedHashMap<>(map));
        }
    }
}
