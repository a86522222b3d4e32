package lgbt.greenhouse.config.api.v3;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.List;
import java.util.stream.Stream;

import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.dfu.api.PolyamoryOps;

import org.jspecify.annotations.Nullable;

/**
 * The codec of one config field: a missing key gives the default, a bad value gives an error, and
 * with Polyamory ops the field's comments are written on its entry.
 */
public class GreenhouseConfigValueCodec {
	public static <V> MapCodec<V> create(String key, @Nullable String comments, Codec<V> codec, V defaultValue) {
		return new MapCodec<>() {
			@Override
			public <T> Stream<T> keys(DynamicOps<T> ops) {
				return Stream.of(ops.createString(key));
			}

			@Override
			public <T> DataResult<V> decode(DynamicOps<T> ops, MapLike<T> input) {
				T value = input.get(key);
				return value == null ? DataResult.success(defaultValue) : codec.parse(ops, value);
			}

			@Override
			@SuppressWarnings("unchecked")
			public <T> RecordBuilder<T> encode(V input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
				DataResult<T> encoded = codec.encodeStart(ops, input);
				if (comments != null && ops instanceof PolyamoryOps<?, ?>) {
					encoded = encoded.map(element -> (T) ((PolyamoryElement<?>) element).withComments(List.of(comments.split("\n"))));
				}
				return prefix.add(key, encoded);
			}
		};
	}
}
