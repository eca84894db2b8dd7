// Stand-in for DataFixerUpper's RecordBuilder: collects the fields a MapCodec writes, with any errors.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    private final Map<String, T> fields = new LinkedHashMap<>();
    private final List<String> errors = new ArrayList<>();

    public RecordBuilder(DynamicOps<T> ops) {
        this.ops = ops;
    }

    public DynamicOps<T> ops() {
        return ops;
    }

    public RecordBuilder<T> add(String key, T value) {
        fields.put(key, value);
        return this;
    }

    public RecordBuilder<T> add(String key, DataResult<T> value) {
        value.resultOrPartial(e -> errors.add(key + ": " + e)).ifPresent(v -> fields.put(key, v));
        return this;
    }

    public RecordBuilder<T> addError(String error) {
        errors.add(error);
        return this;
    }

    /**
     * DataFixerUpper's build takes a prefix map to merge into, while this one always starts from
     * an empty map.
     */
    public DataResult<T> build() {
        T map = ops.createMap(fields);
        if (errors.isEmpty()) {
            return DataResult.success(map);
        }
        String msg = String.join("; ", errors);
        return DataResult.error(() -> msg, map);
    }
}
