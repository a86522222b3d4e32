// Stand-in for Mojang DataFixerUpper's MapCodec: written from this project's callers, not the real library.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Reads and writes a value as some entries of a map. Subclasses override keys, decode and encode.
 */
public abstract class MapCodec<A> implements MapDecoder<A>, MapEncoder<A> {

	/**
	 * @return a codec of a whole map holding these entries
	 */
	public Codec<A> codec() {
		return new Codec<>() {
			@Override
			public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
				return ops.getMap(input).flatMap(map -> MapCodec.this.decode(ops, map)).map(value -> Pair.of(value, input));
			}

			@Override
			public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
				return MapCodec.this.encode(input, ops, ops.mapBuilder()).build(prefix);
			}

			@Override
			public String toString() {
				return MapCodec.this.toString();
			}
		};
	}

	public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
		return RecordCodecBuilder.of(getter, this);
	}

	public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		MapCodec<A> self = this;
		return new MapCodec<>() {
			@Override
			public <T> Stream<T> keys(DynamicOps<T> ops) {
				return self.keys(ops);
			}

			@Override
			public <T> DataResult<S> decode(DynamicOps<T> ops, MapLike<T> input) {
				return self.decode(ops, input).map(to);
			}

			@Override
			public <T> RecordBuilder<T> encode(S input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
				return self.encode(from.apply(input), ops, prefix);
			}
		};
	}
}
