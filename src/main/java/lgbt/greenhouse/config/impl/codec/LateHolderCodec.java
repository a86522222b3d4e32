/*
 * Converts a registry entry to and from its id string without looking at the registry. Decoding
 * turns a string such as "example:red" into an unbound LateHolder for that key in this codec's
 * registry, and a non-string value gives an error. Encoding writes the key's id for any holder
 * that has one; a holder without a key gives an error.
 */
package lgbt.greenhouse.config.impl.codec;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import lgbt.greenhouse.config.api.v3.registry.LateHolder;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * An entry by its id. Decoding gives an unbound LateHolder.
 */
public class LateHolderCodec<T> implements Codec<Holder<T>> {
    private final ResourceKey<? extends Registry<T>> registry;

    public LateHolderCodec(ResourceKey<? extends Registry<T>> registry) {
        this.registry = registry;
    }

    @Override
    public <O> DataResult<Pair<Holder<T>, O>> decode(DynamicOps<O> ops, O input) {
        return ops.getStringValue(input).map(id -> Pair.<Holder<T>, O>of(LateHolder.create(ResourceKey.create(this.registry, Identifier.parse(id))), input));
    }

    @Override
    public <O> DataResult<O> encode(Holder<T> input, DynamicOps<O> ops, O prefix) {
        return input.unwrapKey()
            .map(key -> DataResult.success(ops.createString(key.identifier().toString())))
            .orElseGet(() -> DataResult.error(() -> "Unable to encode non-registry based holder"));
    }
}
