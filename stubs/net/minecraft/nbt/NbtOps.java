// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags, so codecs read and write Tag trees.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number value) {
        // Each boxed type gets its own tag kind in this stub (a Byte gives a ByteTag, an Integer
        // an IntTag, a Float a FloatTag). Minecraft's NbtOps turns every number into a DoubleTag.
        if (value instanceof Byte b) {
            return ByteTag.valueOf(b);
        }
        if (value instanceof Short s) {
            return ShortTag.valueOf(s);
        }
        if (value instanceof Integer i) {
            return IntTag.valueOf(i);
        }
        if (value instanceof Long l) {
            return LongTag.valueOf(l);
        }
        if (value instanceof Float f) {
            return FloatTag.valueOf(f);
        }
        return DoubleTag.valueOf(value.doubleValue());
    }

    @Override
    public Tag createByte(byte value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createShort(short value) {
        return ShortTag.valueOf(value);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    @Override
    public Tag createFloat(float value) {
        return FloatTag.valueOf(value);
    }

    @Override
    public Tag createDouble(double value) {
        return DoubleTag.valueOf(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createList(Stream<Tag> values) {
        ListTag list = new ListTag();
        values.filter(t -> t != EndTag.INSTANCE).forEach(list::add);
        return list;
    }

    @Override
    public Tag createIntList(IntStream values) {
        return new IntArrayTag(values.toArray());
    }

    @Override
    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag c = new CompoundTag();
        entries.forEach((k, v) -> {
            if (v != EndTag.INSTANCE) {
                c.put(k, v);
            }
        });
        return c;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.box()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        // Only list and int-array tags stream in this stub. Minecraft's NbtOps also streams
        // byte-array and long-array tags.
        if (input instanceof ListTag l) {
            return DataResult.success(l.stream());
        }
        if (input instanceof IntArrayTag a) {
            return DataResult.success(IntStream.of(a.getAsIntArray()).mapToObj(IntTag::valueOf));
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<IntStream> getIntStream(Tag input) {
        if (input instanceof IntArrayTag a) {
            return DataResult.success(IntStream.of(a.getAsIntArray()));
        }
        return DynamicOps.super.getIntStream(input);
    }

    @Override
    public DataResult<MapLike<Tag>> getMap(Tag input) {
        if (input instanceof CompoundTag c) {
            return DataResult.success(new MapLike<>() {
                @Override
                public Tag get(String key) {
                    return c.get(key);
                }

                @Override
                public Stream<Map.Entry<String, Tag>> entries() {
                    return c.entrySet().stream();
                }
            });
        }
        return DataResult.error(() -> "Not a compound: " + input);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> out, Tag input) {
        if (input instanceof ByteTag t) {
            return out.createByte(t.value());
        }
        if (input instanceof ShortTag t) {
            return out.createShort(t.value());
        }
        if (input instanceof IntTag t) {
            return out.createInt(t.value());
        }
        if (input instanceof LongTag t) {
            return out.createLong(t.value());
        }
        if (input instanceof FloatTag t) {
            return out.createFloat(t.value());
        }
        if (input instanceof DoubleTag t) {
            return out.createDouble(t.value());
        }
        if (input instanceof StringTag t) {
            return out.createString(t.value());
        }
        if (input instanceof IntArrayTag t) {
            return out.createIntList(IntStream.of(t.getAsIntArray()));
        }
        if (input instanceof ListTag t) {
            return out.createList(t.stream().map(e -> convertTo(out, e)));
        }
        if (input instanceof CompoundTag t) {
            Map<String, U> map = new LinkedHashMap<>();
            for (Map.Entry<String, Tag> e : t.entrySet()) {
                map.put(e.getKey(), convertTo(out, e.getValue()));
            }
            return out.createMap(map);
        }
        // Any tag not matched above, including byte and long arrays, becomes out.empty() in this
        // stub. Minecraft's NbtOps converts those arrays to byte and long lists.
        return out.empty();
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
