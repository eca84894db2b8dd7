// Stand-in for Minecraft's CompoundTag: a string-keyed NBT map with typed getters, codec access and SNBT text.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CompoundTag implements Tag {
    private static final Logger LOGGER = LoggerFactory.getLogger(CompoundTag.class);
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    public static final Codec<CompoundTag> CODEC = Codec.PASSTHROUGH.comapFlatMap(d -> {
        Tag t = d.convert(NbtOps.INSTANCE).getValue();
        if (t instanceof CompoundTag c) {
            return DataResult.success(c.copy());
        }
        return DataResult.error(() -> "Not a compound tag: " + t);
    }, c -> new Dynamic<>(NbtOps.INSTANCE, c.copy()));

    private final Map<String, Tag> tags;

    public CompoundTag() {
        // Keeps entries in insertion order, so write, toString and entrySet follow it; Minecraft's
        // CompoundTag backs its map with a HashMap, whose order is not kept.
        this(new LinkedHashMap<>());
    }

    private CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    public Tag put(String key, Tag value) {
        if (value == null) {
            throw new IllegalArgumentException("Null value for key " + key);
        }
        return tags.put(key, value);
    }

    public void putByte(String key, byte value) {
        put(key, ByteTag.valueOf(value));
    }

    public void putShort(String key, short value) {
        put(key, ShortTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        put(key, LongTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        put(key, FloatTag.valueOf(value));
    }

    public void putDouble(String key, double value) {
        put(key, DoubleTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, ByteTag.valueOf(value));
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    public void putIntArray(String key, int[] value) {
        put(key, new IntArrayTag(value));
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public Tag remove(String key) {
        return tags.remove(key);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public Set<Map.Entry<String, Tag>> entrySet() {
        return Collections.unmodifiableMap(tags).entrySet();
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    private <T> Optional<T> typed(String key, Function<Tag, Optional<T>> as) {
        Tag t = tags.get(key);
        return t == null ? Optional.empty() : as.apply(t);
    }

    public Optional<Byte> getByte(String key) {
        return typed(key, Tag::asByte);
    }

    public Optional<Short> getShort(String key) {
        return typed(key, Tag::asShort);
    }

    public Optional<Integer> getInt(String key) {
        return typed(key, Tag::asInt);
    }

    public Optional<Long> getLong(String key) {
        return typed(key, Tag::asLong);
    }

    public Optional<Float> getFloat(String key) {
        return typed(key, Tag::asFloat);
    }

    public Optional<Double> getDouble(String key) {
        return typed(key, Tag::asDouble);
    }

    public Optional<Boolean> getBoolean(String key) {
        return typed(key, Tag::asBoolean);
    }

    public Optional<String> getString(String key) {
        return typed(key, Tag::asString);
    }

    public Optional<CompoundTag> getCompound(String key) {
        return typed(key, Tag::asCompound);
    }

    public Optional<ListTag> getList(String key) {
        return typed(key, Tag::asList);
    }

    public Optional<int[]> getIntArray(String key) {
        return typed(key, Tag::asIntArray);
    }

    public byte getByteOr(String key, byte fallback) {
        return getByte(key).orElse(fallback);
    }

    public short getShortOr(String key, short fallback) {
        return getShort(key).orElse(fallback);
    }

    public int getIntOr(String key, int fallback) {
        return getInt(key).orElse(fallback);
    }

    public long getLongOr(String key, long fallback) {
        return getLong(key).orElse(fallback);
    }

    public float getFloatOr(String key, float fallback) {
        return getFloat(key).orElse(fallback);
    }

    public double getDoubleOr(String key, double fallback) {
        return getDouble(key).orElse(fallback);
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return getBoolean(key).orElse(fallback);
    }

    public String getStringOr(String key, String fallback) {
        return getString(key).orElse(fallback);
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    public ListTag getListOrEmpty(String key) {
        return getList(key).orElseGet(ListTag::new);
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        return read(key, codec, NbtOps.INSTANCE);
    }

    public <T> Optional<T> read(String key, Codec<T> codec, DynamicOps<Tag> ops) {
        Tag t = tags.get(key);
        if (t == null) {
            return Optional.empty();
        }
        return codec.parse(ops, t).resultOrPartial(e -> LOGGER.error("Failed to read field ({}={}): {}", key, t, e));
    }

    public <T> void store(String key, Codec<T> codec, T value) {
        store(key, codec, NbtOps.INSTANCE, value);
    }

    public <T> void store(String key, Codec<T> codec, DynamicOps<Tag> ops, T value) {
        codec.encodeStart(ops, value)
                .resultOrPartial(e -> LOGGER.error("Failed to store field ({}={}): {}", key, value, e))
                .ifPresent(t -> put(key, t));
    }

    /** Copies every entry of other into this one, merging nested compounds. */
    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag oc && tags.get(k) instanceof CompoundTag mine) {
                mine.merge(oc);
            } else {
                tags.put(k, v.copy());
            }
        });
        return this;
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return new CompoundTag(copy);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && tags.equals(c.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            sb.append(first ? "" : ",");
            first = false;
            String k = e.getKey();
            sb.append(SIMPLE_KEY.matcher(k).matches() ? k : StringTag.quote(k)).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
