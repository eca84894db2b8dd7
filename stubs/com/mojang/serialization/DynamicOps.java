// Stand-in for DataFixerUpper's DynamicOps: how a codec reads and writes one tree format (NBT, JSON, ...).
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public interface DynamicOps<T> {

    T empty();

    T createNumeric(Number value);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    T createString(String value);

    T createList(Stream<T> values);

    default T createIntList(IntStream values) {
        return createList(values.mapToObj(this::createInt));
    }

    /** A map node; keys are strings in every format stood in here. */
    T createMap(Map<String, T> entries);

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.intValue() != 0);
    }

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(s -> {
            Object[] items = s.toArray();
            int[] out = new int[items.length];
            for (int i = 0; i < items.length; i++) {
                @SuppressWarnings("unchecked")
                DataResult<Number> n = getNumberValue((T) items[i]);
                if (n.isError()) {
                    return DataResult.error(() -> "Not an int list: " + input);
                }
                out[i] = n.getOrThrow().intValue();
            }
            return DataResult.success(IntStream.of(out));
        });
    }

    DataResult<MapLike<T>> getMap(T input);

    /** Rebuilds input in another format. */
    <U> U convertTo(DynamicOps<U> out, T input);

    /** The format underneath any wrapping ops (RegistryOps), to tell when no conversion is needed. */
    default DynamicOps<T> base() {
        return this;
    }
}
