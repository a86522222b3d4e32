// Stand-in for Mojang DataFixerUpper's Encoder: written from this project's callers, not the real library.
package com.mojang.serialization;

public interface Encoder<A> {
	<T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

	default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
		return this.encode(input, ops, ops.empty());
	}
}
