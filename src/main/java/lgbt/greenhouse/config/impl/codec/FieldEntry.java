/*
 * Record for one config field: key, optional comment text, codec, default value, getter from
 * config object, default-value comment settings.
 */
package lgbt.greenhouse.config.impl.codec;

import com.mojang.serialization.Codec;

import java.util.function.Function;

import lgbt.greenhouse.config.api.v3.builder.DefaultValueCommentSettings;

import org.jspecify.annotations.Nullable;

public record FieldEntry<C, V>(String key, @Nullable String comments, Codec<V> codec, V defaultValue, Function<C, V> getter, DefaultValueCommentSettings defaultValueCommentSettings) implements CommonFieldEntry<C, V> {
}
