// Stand-in for Mojang DataFixerUpper's Decoder: written from this project's callers, not the real library.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

public interface Decoder<A> {
	/**
	 * @return the value read and the input it was read from
	 */
	<T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

	default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
		return this.decode(ops, input).map(Pair::getFirst);
	}
}
