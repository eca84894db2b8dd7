// Stand-in for DataFixerUpper's DataResult: a success value, or an error message with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Unlike DataFixerUpper's DataResult, this single final class carries no Lifecycle and has no
 * separate Success and Error record types.
 */
public final class DataResult<R> {
    private final R value;
    private final boolean hasValue;
    private final Supplier<String> message;

    private DataResult(R value, boolean hasValue, Supplier<String> message) {
        this.value = value;
        this.hasValue = hasValue;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, true, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, false, message);
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(partial, true, message);
    }

    public boolean isSuccess() {
        return message == null;
    }

    public boolean isError() {
        return message != null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return isError() ? Optional.of(new Error<>(message, hasValue ? Optional.ofNullable(value) : Optional.empty()))
                : Optional.empty();
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (isError()) {
            onError.accept(message.get());
        }
        return hasValue ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<R> resultOrPartial() {
        return hasValue ? Optional.ofNullable(value) : Optional.empty();
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (isError()) {
            throw exception.apply(message.get());
        }
        return value;
    }

    public R getPartialOrThrow() {
        if (!hasValue) {
            throw new IllegalStateException(message.get());
        }
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return hasValue ? new DataResult<>(f.apply(value), true, message) : new DataResult<>(null, false, message);
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        if (!hasValue) {
            return new DataResult<>(null, false, message);
        }
        DataResult<T> next = f.apply(value);
        if (message == null) {
            return next;
        }
        Supplier<String> combined = next.message == null ? message : () -> message.get() + "; " + next.message.get();
        return new DataResult<>(next.value, next.hasValue, combined);
    }

    public DataResult<R> mapError(UnaryOperator<String> f) {
        return message == null ? this : new DataResult<>(value, hasValue, () -> f.apply(message.get()));
    }

    public DataResult<R> ifSuccess(Consumer<? super R> action) {
        if (isSuccess()) {
            action.accept(value);
        }
        return this;
    }

    public DataResult<R> ifError(Consumer<? super Error<R>> action) {
        error().ifPresent(action);
        return this;
    }

    @Override
    public String toString() {
        // For an error this stub prints only the message, while DataFixerUpper also prints the
        // partial value when there is one.
        return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + message.get() + "']";
    }

    public record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) {
        public String message() {
            return messageSupplier.get();
        }
    }
}
