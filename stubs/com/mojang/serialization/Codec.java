// Stand-in for DataFixerUpper's Codec: encodes a value into any DynamicOps format and parses it back.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.IntStream;

/**
 * Unlike DataFixerUpper's Codec, here parse and encodeStart are the abstract pair and decode is
 * built from parse. In the library, decode and encode are abstract and parse and encodeStart are
 * derived from them. As a result, decode here always gives ops.empty() as the rest of the input.
 */
public interface Codec<A> {
    Codec<Boolean> BOOL = Codecs.BOOL;
    Codec<Byte> BYTE = Codecs.BYTE;
    Codec<Short> SHORT = Codecs.SHORT;
    Codec<Integer> INT = Codecs.INT;
    Codec<Long> LONG = Codecs.LONG;
    Codec<Float> FLOAT = Codecs.FLOAT;
    Codec<Double> DOUBLE = Codecs.DOUBLE;
    Codec<String> STRING = Codecs.STRING;
    Codec<IntStream> INT_STREAM = Codecs.INT_STREAM;
    Codec<Dynamic<?>> PASSTHROUGH = Codecs.PASSTHROUGH;

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    default <T> DataResult<A> parse(Dynamic<T> input) {
        return parse(input.getOps(), input.getValue());
    }

    /** Decodes the whole input; the second half of the pair is what is left over (nothing). */
    default <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        return parse(ops, input).map(a -> Pair.of(a, ops.empty()));
    }

    default Codec<List<A>> listOf() {
        return Codecs.list(this);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return Codecs.flatXmap(this, a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return Codecs.flatXmap(this, to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        return Codecs.flatXmap(this, to, from);
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return Codecs.flatXmap(this, check, check);
    }

    default MapCodec<A> fieldOf(String name) {
        return Codecs.field(this, name);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return Codecs.optionalField(this, name);
    }

    /** A missing field reads as defaultValue; a value equal to it is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return Codecs.optionalField(this, name).xmap(o -> o.orElse(defaultValue),
                v -> Objects.equals(v, defaultValue) ? Optional.empty() : Optional.of(v));
    }

    /** A map holding a type field (read with this codec) plus the fields of the codec chosen by that type. */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatchMap(typeKey, type, codec).codec();
    }

    default <E> MapCodec<E> dispatchMap(String typeKey, Function<? super E, ? extends A> type,
                                        Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return Codecs.dispatch(this, typeKey, type, codec);
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return Codecs.map(keyCodec, valueCodec);
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v));
    }
}
