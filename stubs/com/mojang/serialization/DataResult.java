// Stand-in for Mojang DataFixerUpper's DataResult: written from this project's callers, not the real library.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * A value, or an error message that may come with a partial value.
 */
public final class DataResult<R> {
	/**
	 * Only a value and a message are kept. The library's DataResult also carries a Lifecycle,
	 * which this stub has none of.
	 */
	private final Optional<R> value;
	private final Supplier<String> message; // null on success

	private DataResult(Optional<R> value, Supplier<String> message) {
		this.value = value;
		this.message = message;
	}

	public static <R> DataResult<R> success(R value) {
		return new DataResult<>(Optional.of(value), null);
	}

	public static <R> DataResult<R> error(Supplier<String> message) {
		return new DataResult<>(Optional.empty(), message);
	}

	public static <R> DataResult<R> error(Supplier<String> message, R partial) {
		return new DataResult<>(Optional.of(partial), message);
	}

	public Optional<R> result() {
		return this.message == null ? this.value : Optional.empty();
	}

	public Optional<Error<R>> error() {
		return this.message == null ? Optional.empty() : Optional.of(new Error<>(this.message, this.value));
	}

	public Optional<R> resultOrPartial() {
		return this.value;
	}

	public Optional<R> resultOrPartial(Consumer<String> onError) {
		if (this.message != null) {
			onError.accept(this.message.get());
		}
		return this.value;
	}

	public boolean isSuccess() {
		return this.message == null;
	}

	public boolean isError() {
		return this.message != null;
	}

	public boolean hasResultOrPartial() {
		return this.value.isPresent();
	}

	public R getOrThrow() {
		if (this.message != null) {
			throw new IllegalStateException(this.message.get());
		}
		return this.value.get();
	}

	public R getPartialOrThrow() {
		return this.value.orElseThrow(() -> new IllegalStateException(this.message.get()));
	}

	public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
		return new DataResult<>(this.value.map(function), this.message);
	}

	/**
	 * Keeps going on a partial value; the messages of both steps are joined with "; ".
	 */
	@SuppressWarnings("unchecked")
	public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
		if (this.value.isEmpty()) {
			return new DataResult<>(Optional.empty(), this.message);
		}
		DataResult<T> next = function.apply(this.value.get());
		if (this.message == null) {
			return next;
		}
		Supplier<String> first = this.message;
		Supplier<String> joined = next.message == null ? first : () -> first.get() + "; " + next.message.get();
		return new DataResult<>(next.value, joined);
	}

	public DataResult<R> mapError(UnaryOperator<String> function) {
		if (this.message == null) {
			return this;
		}
		Supplier<String> old = this.message;
		return new DataResult<>(this.value, () -> function.apply(old.get()));
	}

	@Override
	public String toString() {
		return this.message == null ? "DataResult.Success[" + this.value.get() + "]"
				: "DataResult.Error['" + this.message.get() + "'" + this.value.map(v -> ": " + v).orElse("") + "]";
	}

	public record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) {
		public String message() {
			return this.messageSupplier.get();
		}
	}
}
