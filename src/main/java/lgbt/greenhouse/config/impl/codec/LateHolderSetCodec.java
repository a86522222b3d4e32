/*
 * Converts a holder set to and from a list of strings, where each string is an entry id or a tag
 * id prefixed with #. Decoding builds an unbound LateHolderSet from the ids alone, keeping their
 * order. Encoding accepts only a LateHolderSet and writes its keys back in the same form, so a set
 * round-trips unchanged.
 */
package lgbt.greenhouse.config.impl.codec;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import lgbt.greenhouse.config.api.v3.registry.LateHolderSet;

import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * A list of entry ids and {@code #}tags, in order. Decoding gives an unbound LateHolderSet.
 */
public class LateHolderSetCodec<T> implements Codec<HolderSet<T>> {
    private final ResourceKey<? extends Registry<T>> registry;

    public LateHolderSetCodec(ResourceKey<? extends Registry<T>> registry) {
        this.registry = registry;
    }

    @Override
    public <O> DataResult<Pair<HolderSet<T>, O>> decode(DynamicOps<O> ops, O input) {
        return Codec.STRING.listOf().parse(ops, input).map(ids -> {
            LateHolderSet.Builder<T> builder = LateHolderSet.builder(this.registry);
            for (String id : ids) {
                // For example, "#example:warm" becomes the tag example:warm, while "example:red"
                // becomes an element key.
                if (id.startsWith("#")) {
                    builder.addTags(TagKey.create(this.registry, Identifier.parse(id.substring(1))));
                } else {
                    builder.addElements(ResourceKey.create(this.registry, Identifier.parse(id)));
                }
            }
            return Pair.<HolderSet<T>, O>of(builder.build(), input);
        });
    }

    @Override
    public <O> DataResult<O> encode(HolderSet<T> input, DynamicOps<O> ops, O prefix) {
        // Any other HolderSet gives an error result, not an exception.
        if (!(input instanceof LateHolderSet<T> lateHolderSet)) {
            return DataResult.error(() -> "Unable to encode a holder set that is not a LateHolderSet");
        }
        // Keys are written in the set's order, with tags getting back their # prefix.
        return Codec.STRING.listOf().encode(lateHolderSet.getKeys().stream()
            .map(key -> key.map(tag -> "#" + tag.location(), element -> element.identifier().toString()))
            .toList(), ops, prefix);
    }
}
