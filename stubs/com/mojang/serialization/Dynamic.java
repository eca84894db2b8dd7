// Stand-in for DataFixerUpper's Dynamic: a value together with the DynamicOps that reads it.
package com.mojang.serialization;

import java.util.Objects;

public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops) {
        this(ops, null);
    }

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public DynamicOps<T> getOps() {
        return ops;
    }

    public T getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <R> Dynamic<R> convert(DynamicOps<R> outOps) {
        if (outOps.base() == ops.base()) {
            return new Dynamic<>(outOps, (R) value);
        }
        return new Dynamic<>(outOps, ops.convertTo(outOps, value));
    }

    /**
     * The ops are compared by their base format, so a wrapped ops and its base count as equal;
     * DataFixerUpper compares the ops themselves.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Dynamic<?> d && ops.base() == d.ops.base() && Objects.equals(value, d.value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
