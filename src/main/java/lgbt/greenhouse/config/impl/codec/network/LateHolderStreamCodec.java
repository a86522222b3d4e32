/*
 * Sends registry holders over the network as their resource keys alone, using a key codec bound to
 * one registry. Decoding always yields a LateHolder around the key just read, so nothing is looked
 * up in a registry at decode time.
 */
package lgbt.greenhouse.config.impl.codec.network;

import io.netty.buffer.ByteBuf;

import lgbt.greenhouse.config.api.v3.registry.LateHolder;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;

public class LateHolderStreamCodec<T> implements StreamCodec<ByteBuf, Holder<T>> {
    private final StreamCodec<ByteBuf, ResourceKey<T>> keyCodec;

    public LateHolderStreamCodec(ResourceKey<? extends Registry<T>> registry) {
        this.keyCodec = ResourceKey.streamCodec(registry);
    }

    @Override
    public Holder<T> decode(ByteBuf buf) {
        ResourceKey<T> resourceKey = this.keyCodec.decode(buf);
        return LateHolder.create(resourceKey);
    }

    @Override
    public void encode(ByteBuf buf, Holder<T> holder) {
        // A LateHolder is checked first and written from its stored key; any other holder must be
        // a reference with a key, so direct holders and references without a key throw.
        if (holder instanceof LateHolder<T> lateHolder) {
            this.keyCodec.encode(buf, lateHolder.key());
        } else if (holder.kind() == Holder.Kind.REFERENCE && holder.unwrapKey().isPresent()) {
            this.keyCodec.encode(buf, holder.unwrapKey().get());
        } else {
            throw new UnsupportedOperationException("Unable to encode non-registry based holder");
        }
    }
}
