// Stand-in for DataFixerUpper's MapLike: read access to a map node of some DynamicOps format (string keys).
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface MapLike<T> {

    /** The value under key, or null. */
    T get(String key);

    Stream<Map.Entry<String, T>> entries();

    static <T> MapLike<T> forMap(Map<String, T> map) {
        return new MapLike<>() {
            @Override
            public T get(String key) {
                return map.get(key);
            }

            @Override
            public Stream<Map.Entry<String, T>> entries() {
                return map.entrySet().stream();
            }
        };
    }
}
