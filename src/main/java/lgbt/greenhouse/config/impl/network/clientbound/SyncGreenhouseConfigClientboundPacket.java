/*
 * Defines the payload that carries one config's synced data to the client. Its stream codec writes
 * the config name, then a presence flag, then the data in the holder's own stream codec. Both
 * encode and decode look the holder up by that name, so the data can be read only when a holder
 * with a stream codec is registered under the same name.
 */
package lgbt.greenhouse.config.impl.network.clientbound;

import lgbt.greenhouse.config.impl.GreenhouseConfigConstants;
import lgbt.greenhouse.config.impl.GreenhouseConfigImpl;
import lgbt.greenhouse.config.impl.config.AbstractGreenhouseConfigHolderImpl;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jspecify.annotations.Nullable;

/**
 * Carries a config's name and its holder's network data, written with the holder's stream codec.
 * The data is null when the holder has none; the client then drops the packet.
 */
public record SyncGreenhouseConfigClientboundPacket(String configName, @Nullable Object config) implements CustomPacketPayload {
    public static final Type<SyncGreenhouseConfigClientboundPacket> TYPE = new Type<>(GreenhouseConfigConstants.id("sync_config"));
    public static final StreamCodec<FriendlyByteBuf, SyncGreenhouseConfigClientboundPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public SyncGreenhouseConfigClientboundPacket decode(FriendlyByteBuf buf) {
            String configName = buf.readUtf();
            AbstractGreenhouseConfigHolderImpl<?, Object, ?> holder = GreenhouseConfigImpl.getConfigHolder(configName);
            // The flag is read before the holder checks, so it is consumed even when the holder is
            // unknown; with no holder or no codec, config comes back null.
            boolean hasData = buf.readBoolean() && holder != null && holder.getStreamCodec() != null;
            return new SyncGreenhouseConfigClientboundPacket(configName, hasData ? holder.getStreamCodec().decode(buf) : null);
        }

        @Override
        public void encode(FriendlyByteBuf buf, SyncGreenhouseConfigClientboundPacket packet) {
            AbstractGreenhouseConfigHolderImpl<?, Object, ?> holder = GreenhouseConfigImpl.getConfigHolder(packet.configName());
            // Written false when the data is null or no holder with a stream codec is registered
            // under the name; in that case no data bytes follow the flag.
            boolean hasData = packet.config() != null && holder != null && holder.getStreamCodec() != null;
            // Name then flag must stay in this order, because decode reads them in this order.
            buf.writeUtf(packet.configName());
            buf.writeBoolean(hasData);
            if (hasData) {
                holder.getStreamCodec().encode(buf, packet.config());
            }
        }
    };

    @Override
    public Type<SyncGreenhouseConfigClientboundPacket> type() {
        return TYPE;
    }
}
