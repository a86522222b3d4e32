// Stand-in for Mojang DataFixerUpper's Either: written from this project's callers, not the real library.
package com.mojang.datafixers.util;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Only map, left and right are offered here; the library's Either also has helpers such as
 * mapLeft, mapRight, ifLeft and ifRight.
 */
public final class Either<L, R> {
	private final boolean isLeft;
	private final Object value;

	private Either(boolean isLeft, Object value) {
		this.isLeft = isLeft;
		this.value = value;
	}

	public static <L, R> Either<L, R> left(L value) {
		return new Either<>(true, value);
	}

	public static <L, R> Either<L, R> right(R value) {
		return new Either<>(false, value);
	}

	@SuppressWarnings("unchecked")
	public <T> T map(Function<? super L, ? extends T> leftFunction, Function<? super R, ? extends T> rightFunction) {
		return this.isLeft ? leftFunction.apply((L) this.value) : rightFunction.apply((R) this.value);
	}

	@SuppressWarnings("unchecked")
	public Optional<L> left() {
		return this.isLeft ? Optional.of((L) this.value) : Optional.empty();
	}

	@SuppressWarnings("unchecked")
	public Optional<R> right() {
		return this.isLeft ? Optional.empty() : Optional.of((R) this.value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Either<?, ?> other && this.isLeft == other.isLeft && Objects.equals(this.value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.isLeft, this.value);
	}

	@Override
	public String toString() {
		return (this.isLeft ? "Left[" : "Right[") + this.value + "]";
	}
}
