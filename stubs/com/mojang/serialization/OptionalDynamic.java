// Stand-in for Mojang DataFixerUpper's OptionalDynamic: written from this project's callers, not the real library.
package com.mojang.serialization;

import java.util.Optional;

/**
 * A Dynamic that may be missing, as found by Dynamic.get.
 */
public class OptionalDynamic<T> {
	private final DynamicOps<T> ops;
	private final DataResult<Dynamic<T>> delegate;

	public OptionalDynamic(DynamicOps<T> ops, DataResult<Dynamic<T>> delegate) {
		this.ops = ops;
		this.delegate = delegate;
	}

	public Optional<Dynamic<T>> result() {
		return this.delegate.result();
	}

	public Dynamic<T> orElseEmptyMap() {
		return this.result().orElseGet(() -> new Dynamic<>(this.ops, this.ops.emptyMap()));
	}

	public OptionalDynamic<T> get(String key) {
		return new OptionalDynamic<>(this.ops, this.delegate.flatMap(dynamic -> dynamic.get(key).delegate));
	}

	public int asInt(int defaultValue) {
		return this.result().map(dynamic -> dynamic.asInt(defaultValue)).orElse(defaultValue);
	}
}
