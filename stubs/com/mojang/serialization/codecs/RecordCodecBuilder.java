// Stand-in for Mojang DataFixerUpper's RecordCodecBuilder: written from this project's callers, not the real library.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapDecoder;
import com.mojang.serialization.MapEncoder;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * One field (or a whole record) of O: reads F from a map, writes its part of O into a map.
 * Used as {@code create(inst -> inst.group(codec.fieldOf("a").forGetter(O::a)).apply(inst, O::new))}.
 */
public final class RecordCodecBuilder<O, F> {
	private final MapDecoder<F> decoder;
	private final MapEncoder<O> encoder;

	private RecordCodecBuilder(MapDecoder<F> decoder, MapEncoder<O> encoder) {
		this.decoder = decoder;
		this.encoder = encoder;
	}

	public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
		return new RecordCodecBuilder<>(codec, new MapEncoder<>() {
			@Override
			public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
				return codec.encode(getter.apply(input), ops, prefix);
			}
		});
	}

	public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
		RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
		return new MapCodec<O>() {
			@Override
			public <T> Stream<T> keys(DynamicOps<T> ops) {
				return record.decoder.keys(ops);
			}

			@Override
			public <T> DataResult<O> decode(DynamicOps<T> ops, MapLike<T> input) {
				return record.decoder.decode(ops, input);
			}

			@Override
			public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
				return record.encoder.encode(input, ops, prefix);
			}
		}.codec();
	}

	/**
	 * Decodes every field in order (a failed field with a partial value still counts, its message
	 * kept) and builds O from the values; encodes every field in order.
	 */
	private static <O> RecordCodecBuilder<O, O> combine(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
		MapDecoder<O> decoder = new MapDecoder<>() {
			@Override
			public <T> Stream<T> keys(DynamicOps<T> ops) {
				return fields.stream().flatMap(field -> field.decoder.keys(ops));
			}

			@Override
			public <T> DataResult<O> decode(DynamicOps<T> ops, MapLike<T> input) {
				DataResult<Object[]> result = DataResult.success(new Object[fields.size()]);
				for (int i = 0; i < fields.size(); i++) {
					int index = i;
					result = result.flatMap(values -> fields.get(index).decoder.decode(ops, input).map(value -> {
						values[index] = value;
						return values;
					}));
				}
				return result.map(constructor);
			}
		};
		MapEncoder<O> encoder = new MapEncoder<>() {
			@Override
			public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
				RecordBuilder<T> builder = prefix;
				for (RecordCodecBuilder<O, ?> field : fields) {
					builder = field.encoder.encode(input, ops, builder);
				}
				return builder;
			}
		};
		return new RecordCodecBuilder<>(decoder, encoder);
	}

	public static final class Instance<O> {
		public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
			return new P1<>(f1);
		}

		public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
			return new P2<>(f1, f2);
		}
	}

	public record P1<O, F1>(RecordCodecBuilder<O, F1> f1) {
		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<F1, O> function) {
			return combine(List.of(this.f1), values -> function.apply((F1) values[0]));
		}
	}

	public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<F1, F2, O> function) {
			return combine(List.of(this.f1, this.f2), values -> function.apply((F1) values[0], (F2) values[1]));
		}
	}
}
