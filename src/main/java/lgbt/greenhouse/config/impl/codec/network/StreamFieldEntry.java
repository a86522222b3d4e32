package lgbt.greenhouse.config.impl.codec.network;

import java.util.function.Function;

import lgbt.greenhouse.config.impl.codec.CommonFieldEntry;

import net.minecraft.network.codec.StreamCodec;

/**
 * An entry for a network codec
 *
 * @param streamCodec  The stream codec
 * @param defaultValue The default value
 * @param getter       The getter
 */
public record StreamFieldEntry<C, V>(StreamCodec<?, V> streamCodec, V defaultValue, Function<C, V> getter) implements CommonFieldEntry<C, V> {}
