// Stand-in for Mojang DataFixerUpper's Codec: written from this project's callers, not the real library.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Both ways between values of A and any data format that has DynamicOps.
 */
public interface Codec<A> extends Encoder<A>, Decoder<A> {
	Codec<Integer> INT = numeric("Int", Number::intValue);
	Codec<Long> LONG = numeric("Long", Number::longValue);
	Codec<Float> FLOAT = numeric("Float", Number::floatValue);
	Codec<Double> DOUBLE = numeric("Double", Number::doubleValue);

	/**
	 * BOOL and STRING, like the numeric codecs below, return the whole input as the second value
	 * of decode and ignore the encode prefix, which the library's primitive codecs handle
	 * otherwise.
	 */
	Codec<Boolean> BOOL = new Codec<>() {
		@Override
		public <T> DataResult<Pair<Boolean, T>> decode(DynamicOps<T> ops, T input) {
			return ops.getBooleanValue(input).map(value -> Pair.of(value, input));
		}

		@Override
		public <T> DataResult<T> encode(Boolean input, DynamicOps<T> ops, T prefix) {
			return DataResult.success(ops.createBoolean(input));
		}

		@Override
		public String toString() {
			return "Bool";
		}
	};

	Codec<String> STRING = new Codec<>() {
		@Override
		public <T> DataResult<Pair<String, T>> decode(DynamicOps<T> ops, T input) {
			return ops.getStringValue(input).map(value -> Pair.of(value, input));
		}

		@Override
		public <T> DataResult<T> encode(String input, DynamicOps<T> ops, T prefix) {
			return DataResult.success(ops.createString(input));
		}

		@Override
		public String toString() {
			return "String";
		}
	};

	/**
	 * Decode here pairs the value with the whole input, where the library's primitive codecs pair
	 * it with ops.empty(). Encode ignores prefix, where the library merges into it and fails when
	 * the prefix is not ops.empty().
	 */
	private static <N extends Number> Codec<N> numeric(String name, Function<Number, N> convert) {
		return new Codec<>() {
			@Override
			public <T> DataResult<Pair<N, T>> decode(DynamicOps<T> ops, T input) {
				return ops.getNumberValue(input).map(value -> Pair.of(convert.apply(value), input));
			}

			@Override
			public <T> DataResult<T> encode(N input, DynamicOps<T> ops, T prefix) {
				return DataResult.success(ops.createNumeric(input));
			}

			@Override
			public String toString() {
				return name;
			}
		};
	}

	static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
		return new Codec<>() {
			@Override
			public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
				return decoder.decode(ops, input);
			}

			@Override
			public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
				return encoder.encode(input, ops, prefix);
			}
		};
	}

	static <A> RecursiveCodec<A> recursive(String name, Function<Codec<A>, Codec<A>> wrapped) {
		return new RecursiveCodec<>(name, wrapped);
	}

	/**
	 * A missing key is an error ("No key name in ...").
	 */
	default MapCodec<A> fieldOf(String name) {
		Codec<A> self = this;
		return new MapCodec<>() {
			@Override
			public <T> Stream<T> keys(DynamicOps<T> ops) {
				return Stream.of(ops.createString(name));
			}

			@Override
			public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
				T value = input.get(name);
				return value == null ? DataResult.error(() -> "No key " + name + " in " + input) : self.parse(ops, value);
			}

			@Override
			public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
				return prefix.add(name, self.encodeStart(ops, input));
			}

			@Override
			public String toString() {
				return "Field[" + name + ": " + self + "]";
			}
		};
	}

	/**
	 * A missing key reads as empty and empty writes nothing; a present but bad value is an error.
	 */
	default MapCodec<Optional<A>> optionalFieldOf(String name) {
		Codec<A> self = this;
		return new MapCodec<>() {
			@Override
			public <T> Stream<T> keys(DynamicOps<T> ops) {
				return Stream.of(ops.createString(name));
			}

			@Override
			public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
				T value = input.get(name);
				return value == null ? DataResult.success(Optional.empty()) : self.parse(ops, value).map(Optional::of);
			}

			@Override
			public <T> RecordBuilder<T> encode(Optional<A> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
				return input.isPresent() ? prefix.add(name, self.encodeStart(ops, input.get())) : prefix;
			}

			@Override
			public String toString() {
				return "OptionalField[" + name + ": " + self + "]";
			}
		};
	}

	/**
	 * Elements that fail are left out of the partial list; their messages are joined.
	 */
	default Codec<List<A>> listOf() {
		Codec<A> self = this;
		return new Codec<>() {
			@Override
			public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
				return ops.getStream(input).flatMap(stream -> {
					List<A> values = new ArrayList<>();
					List<String> errors = new ArrayList<>();
					stream.forEach(element -> self.parse(ops, element).resultOrPartial(errors::add).ifPresent(values::add));
					// The second value here is the whole input, where the library's list codec
					// gives a list of the elements that failed.
					Pair<List<A>, T> pair = Pair.of(List.copyOf(values), input);
					return errors.isEmpty() ? DataResult.success(pair) : DataResult.error(() -> String.join("; ", errors), pair);
				});
			}

			@Override
			public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
				List<T> values = new ArrayList<>();
				List<String> errors = new ArrayList<>();
				for (A element : input) {
					self.encodeStart(ops, element).resultOrPartial(errors::add).ifPresent(values::add);
				}
				// The prefix is ignored here, where the library merges the new list into it.
				T list = ops.createList(values.stream());
				return errors.isEmpty() ? DataResult.success(list) : DataResult.error(() -> String.join("; ", errors), list);
			}

			@Override
			public String toString() {
				return "List[" + self + "]";
			}
		};
	}

	default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		return this.flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
	}

	default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
		return this.flatXmap(to, s -> DataResult.success(from.apply(s)));
	}

	@SuppressWarnings("unchecked")
	default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
		Codec<A> self = this;
		return new Codec<>() {
			@Override
			public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
				return self.decode(ops, input).flatMap(pair -> ((DataResult<S>) to.apply(pair.getFirst())).map(value -> Pair.of(value, pair.getSecond())));
			}

			@Override
			public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
				return ((DataResult<A>) from.apply(input)).flatMap(value -> self.encode(value, ops, prefix));
			}

			@Override
			public String toString() {
				return self + "[mapped]";
			}
		};
	}

	/**
	 * A codec that refers to itself: the wrapped codec is built on first use from a function given
	 * this codec.
	 */
	final class RecursiveCodec<A> implements Codec<A> {
		private final String name;
		private final Supplier<Codec<A>> wrapped;
		private Codec<A> built;

		private RecursiveCodec(String name, Function<Codec<A>, Codec<A>> factory) {
			this.name = name;
			this.wrapped = () -> {
				if (this.built == null) {
					this.built = factory.apply(this);
				}
				return this.built;
			};
		}

		@Override
		public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
			return this.wrapped.get().decode(ops, input);
		}

		@Override
		public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
			return this.wrapped.get().encode(input, ops, prefix);
		}

		@Override
		public String toString() {
			return "RecursiveCodec[" + this.name + "]";
		}
	}
}
