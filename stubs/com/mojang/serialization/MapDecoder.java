// Stand-in for Mojang DataFixerUpper's MapDecoder: written from this project's callers, not the real library.
package com.mojang.serialization;

import java.util.stream.Stream;

public interface MapDecoder<A> {
	/**
	 * @return the map keys this decoder reads
	 */
	<T> Stream<T> keys(DynamicOps<T> ops);

	<T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);
}
