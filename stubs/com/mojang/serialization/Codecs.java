// Stand-in internals: the codec implementations behind the Codec interface's constants and combinators.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.IntStream;

@SuppressWarnings("unchecked")
final class Codecs {
    private Codecs() {
    }

    private static <A> Codec<A> primitive(String name, BiFunction<DynamicOps<Object>, A, Object> write,
                                          BiFunction<DynamicOps<Object>, Object, DataResult<A>> read) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                // A null value gives an error result in this stub, while DataFixerUpper's
                // primitive codecs unbox the value and throw a NullPointerException.
                if (value == null) {
                    return DataResult.error(() -> name + ": null value");
                }
                return DataResult.success((T) write.apply((DynamicOps<Object>) ops, value));
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return read.apply((DynamicOps<Object>) ops, input);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    private static <A> Codec<A> number(String name, BiFunction<DynamicOps<Object>, A, Object> write,
                                       Function<Number, A> convert) {
        return primitive(name, write, (ops, t) -> ops.getNumberValue(t).map(convert));
    }

    static final Codec<Boolean> BOOL = primitive("Bool", DynamicOps::createBoolean, DynamicOps::getBooleanValue);
    static final Codec<Byte> BYTE = number("Byte", DynamicOps::createByte, Number::byteValue);
    static final Codec<Short> SHORT = number("Short", DynamicOps::createShort, Number::shortValue);
    static final Codec<Integer> INT = number("Int", DynamicOps::createInt, Number::intValue);
    static final Codec<Long> LONG = number("Long", DynamicOps::createLong, Number::longValue);
    static final Codec<Float> FLOAT = number("Float", DynamicOps::createFloat, Number::floatValue);
    static final Codec<Double> DOUBLE = number("Double", DynamicOps::createDouble, Number::doubleValue);
    static final Codec<String> STRING = primitive("String", DynamicOps::createString, DynamicOps::getStringValue);
    static final Codec<IntStream> INT_STREAM =
            primitive("IntStream", DynamicOps::createIntList, DynamicOps::getIntStream);

    static final Codec<Dynamic<?>> PASSTHROUGH = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Dynamic<?> value) {
            return DataResult.success(value.convert(ops).getValue());
        }

        @Override
        public <T> DataResult<Dynamic<?>> parse(DynamicOps<T> ops, T input) {
            return DataResult.success(new Dynamic<>(ops, input));
        }

        @Override
        public String toString() {
            return "Passthrough";
        }
    };

    static <A, S> Codec<S> flatXmap(Codec<A> base, Function<? super A, ? extends DataResult<? extends S>> to,
                                    Function<? super S, ? extends DataResult<? extends A>> from) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return from.apply(value).flatMap(a -> base.encodeStart(ops, a));
            }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return base.parse(ops, input).flatMap(a -> to.apply(a).<S>map(s -> s));
            }

            @Override
            public String toString() {
                return base + "[mapped]";
            }
        };
    }

    static <A> Codec<List<A>> list(Codec<A> element) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                List<T> out = new ArrayList<>(value.size());
                List<String> errors = new ArrayList<>();
                for (A a : value) {
                    element.encodeStart(ops, a).resultOrPartial(errors::add).ifPresent(out::add);
                }
                T list = ops.createList(out.stream());
                return errors.isEmpty() ? DataResult.success(list) : DataResult.error(() -> String.join("; ", errors), list);
            }

            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(t -> element.parse(ops, t).resultOrPartial(errors::add).ifPresent(out::add));
                    List<A> result = Collections.unmodifiableList(out);
                    return errors.isEmpty() ? DataResult.success(result)
                            : DataResult.error(() -> String.join("; ", errors), result);
                });
            }

            @Override
            public String toString() {
                return "List[" + element + "]";
            }
        };
    }

    static <K, V> Codec<Map<K, V>> map(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> value) {
                Map<String, T> out = new LinkedHashMap<>();
                List<String> errors = new ArrayList<>();
                value.forEach((k, v) -> {
                    Optional<String> key = keyCodec.encodeStart(ops, k).flatMap(ops::getStringValue)
                            .resultOrPartial(errors::add);
                    Optional<T> val = valueCodec.encodeStart(ops, v).resultOrPartial(errors::add);
                    if (key.isPresent() && val.isPresent()) {
                        out.put(key.get(), val.get());
                    }
                });
                T map = ops.createMap(out);
                return errors.isEmpty() ? DataResult.success(map) : DataResult.error(() -> String.join("; ", errors), map);
            }

            @Override
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(m -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    m.entries().forEach(e -> {
                        Optional<K> key = keyCodec.parse(ops, ops.createString(e.getKey())).resultOrPartial(errors::add);
                        Optional<V> val = valueCodec.parse(ops, e.getValue()).resultOrPartial(errors::add);
                        if (key.isPresent() && val.isPresent()) {
                            out.put(key.get(), val.get());
                        }
                    });
                    Map<K, V> result = Collections.unmodifiableMap(out);
                    return errors.isEmpty() ? DataResult.success(result)
                            : DataResult.error(() -> String.join("; ", errors), result);
                });
            }

            @Override
            public String toString() {
                return "Map[" + keyCodec + " -> " + valueCodec + "]";
            }
        };
    }

    static <A> MapCodec<A> field(Codec<A> codec, String name) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name + " in MapLike");
                }
                return codec.parse(ops, value).mapError(e -> name + ": " + e);
            }

            @Override
            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix.add(name, codec.encodeStart(ops, input));
            }

            @Override
            public String toString() {
                return "Field[" + name + ": " + codec + "]";
            }
        };
    }

    static <A> MapCodec<Optional<A>> optionalField(Codec<A> codec, String name) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.success(Optional.empty());
                }
                return codec.parse(ops, value).map(Optional::of).mapError(e -> name + ": " + e);
            }

            @Override
            public <T> RecordBuilder<T> encode(Optional<A> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return input.isPresent() ? prefix.add(name, codec.encodeStart(ops, input.get())) : prefix;
            }

            @Override
            public String toString() {
                return "OptionalField[" + name + ": " + codec + "]";
            }
        };
    }

    static <A, E> MapCodec<E> dispatch(Codec<A> typeCodec, String typeKey, Function<? super E, ? extends A> type,
                                       Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<E> decode(DynamicOps<T> ops, MapLike<T> input) {
                T typeValue = input.get(typeKey);
                if (typeValue == null) {
                    return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]");
                }
                return typeCodec.parse(ops, typeValue).flatMap(k -> {
                    MapCodec<? extends E> sub = codec.apply(k);
                    if (sub == null) {
                        return DataResult.error(() -> "No codec for type " + k);
                    }
                    return sub.decode(ops, input).<E>map(e -> e);
                });
            }

            @Override
            public <T> RecordBuilder<T> encode(E input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                A k = type.apply(input);
                prefix.add(typeKey, typeCodec.encodeStart(ops, k));
                MapCodec<E> sub = (MapCodec<E>) codec.apply(k);
                return sub == null ? prefix.addError("No codec for type " + k) : sub.encode(input, ops, prefix);
            }

            @Override
            public String toString() {
                return "Dispatch[" + typeKey + ": " + typeCodec + "]";
            }
        };
    }
}
