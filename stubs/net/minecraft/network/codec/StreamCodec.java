// Stand-in for Minecraft's StreamCodec: writes values to and reads them from a network buffer.
package net.minecraft.network.codec;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;

import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {

    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public void encode(B buffer, V value) {
                encoder.encode(buffer, value);
            }

            @Override
            public V decode(B buffer) {
                return decoder.decode(buffer);
            }
        };
    }

    static <B, V> StreamCodec<B, V> ofMember(StreamMemberEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return of((buffer, value) -> encoder.encode(value, buffer), decoder);
    }

    /** Writes nothing and always reads value. */
    static <B, V> StreamCodec<B, V> unit(V value) {
        return of((buffer, v) -> {
            if (!Objects.equals(v, value)) {
                throw new IllegalStateException("Can't encode '" + v + "', expected '" + value + "'");
            }
        }, buffer -> value);
    }

    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        StreamCodec<B, V> self = this;
        return new StreamCodec<>() {
            @Override
            public void encode(B buffer, O value) {
                self.encode(buffer, from.apply(value));
            }

            @Override
            public O decode(B buffer) {
                return to.apply(self.decode(buffer));
            }
        };
    }

    static <B, C, T1, T2> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            BiFunction<T1, T2, C> factory) {
        return composite(List.of(codec1, codec2), List.of(getter1, getter2),
                a -> factory.apply((T1) a[0], (T2) a[1]));
    }

    static <B, C, T1, T2, T3> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            Function3<T1, T2, T3, C> factory) {
        return composite(List.of(codec1, codec2, codec3), List.of(getter1, getter2, getter3),
                a -> factory.apply((T1) a[0], (T2) a[1], (T3) a[2]));
    }

    static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            Function4<T1, T2, T3, T4, C> factory) {
        return composite(List.of(codec1, codec2, codec3, codec4), List.of(getter1, getter2, getter3, getter4),
                a -> factory.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3]));
    }

    /** Each field in turn through its codec, in the order given; decoded fields go to the factory. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <B, C> StreamCodec<B, C> composite(List<StreamCodec<? super B, ?>> codecs,
                                                    List<Function<C, ?>> getters, Function<Object[], C> factory) {
        return new StreamCodec<>() {
            @Override
            public void encode(B buffer, C value) {
                for (int i = 0; i < codecs.size(); i++) {
                    ((StreamCodec) codecs.get(i)).encode(buffer, getters.get(i).apply(value));
                }
            }

            @Override
            public C decode(B buffer) {
                Object[] fields = new Object[codecs.size()];
                for (int i = 0; i < fields.length; i++) fields[i] = codecs.get(i).decode(buffer);
                return factory.apply(fields);
            }
        };
    }
}
