package lgbt.greenhouse.config.api.v3.builder;

import com.mojang.serialization.Codec;

import java.util.function.Function;

import net.minecraft.network.codec.StreamCodec;

import org.jspecify.annotations.Nullable;

/**
 * Declares the fields of one config section, in the order of the record's constructor parameters.
 *
 * @param <RootConfig> the config record
 * @param <Parent>     the section this one is read from
 * @param <Value>      the section's record
 * @param <Self>       the builder itself, for chaining
 */
public interface ConfigMapBuilder<RootConfig, Parent, Value, Self extends ConfigMapBuilder<RootConfig, Parent, Value, Self>> {
	/**
	 * A field kept in the config file only.
	 */
	<V> Self withValue(String key, @Nullable String comments, Codec<V> codec, V defaultValue, Function<Value, V> getter, DefaultValueCommentSettings defaultValueCommentSettings);

	/**
	 * A field kept in the config file whose server value is also synced to clients.
	 */
	<V> Self withNetworkSynchronizedValue(String key, @Nullable String comments, Codec<V> codec, StreamCodec<?, V> streamCodec, V defaultValue, Function<Value, V> getter, DefaultValueCommentSettings defaultValueCommentSettings);
}
