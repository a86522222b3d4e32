// Stand-in for Mojang DataFixerUpper's MapEncoder: written from this project's callers, not the real library.
package com.mojang.serialization;

public interface MapEncoder<A> {
	<T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix);
}
