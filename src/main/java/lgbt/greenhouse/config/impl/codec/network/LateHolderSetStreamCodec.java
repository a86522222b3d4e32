/*
 * Sends a holder set as its keys alone, so the receiver rebuilds it without needing the sender's
 * registry contents. Encoding writes an int count and then, for each key, a boolean tag flag
 * followed by a ResourceKey in this registry. Decoding reads the same layout into a LateHolderSet
 * builder. Only LateHolderSet can be encoded; any other set throws.
 */
package lgbt.greenhouse.config.impl.codec.network;

import com.mojang.datafixers.util.Either;

import io.netty.buffer.ByteBuf;

import java.util.List;

import lgbt.greenhouse.config.api.v3.registry.LateHolderSet;

import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Only the set's keys go over the wire: a count, then for each a tag flag and its id. Decoding
 * always yields an unbound LateHolderSet.
 */
public class LateHolderSetStreamCodec<T> implements StreamCodec<ByteBuf, HolderSet<T>> {
    private final ResourceKey<? extends Registry<T>> registry;
    private final StreamCodec<ByteBuf, ResourceKey<T>> keyCodec;

    public LateHolderSetStreamCodec(ResourceKey<? extends Registry<T>> registry) {
        this.registry = registry;
        this.keyCodec = ResourceKey.streamCodec(registry);
    }

    @Override
    public HolderSet<T> decode(ByteBuf buf) {
        LateHolderSet.Builder<T> builder = LateHolderSet.builder(this.registry);
        // The count drives the loop. Zero or a negative count gives an empty set.
        for (int i = buf.readInt(); i > 0; i--) {
            boolean tag = buf.readBoolean();
            ResourceKey<T> key = this.keyCodec.decode(buf);
            if (tag) {
                // A tag's id travels inside a ResourceKey, so its identifier is taken back out
                // here to form the TagKey.
                builder.addTags(TagKey.create(this.registry, key.identifier()));
            } else {
                builder.addElements(key);
            }
        }
        return builder.build();
    }

    @Override
    public void encode(ByteBuf buf, HolderSet<T> holderSet) {
        if (!(holderSet instanceof LateHolderSet<T> lateHolderSet)) {
            throw new UnsupportedOperationException("Unable to encode a holder set that is not a LateHolderSet");
        }
        List<Either<TagKey<T>, ResourceKey<T>>> keys = lateHolderSet.getKeys();
        buf.writeInt(keys.size());
        for (Either<TagKey<T>, ResourceKey<T>> key : keys) {
            buf.writeBoolean(key.left().isPresent());
            // Tags are wrapped as ResourceKeys of this registry with the tag's location, so one
            // key codec handles both kinds of key.
            this.keyCodec.encode(buf, key.map(tag -> ResourceKey.create(this.registry, tag.location()), element -> element));
        }
    }
}
