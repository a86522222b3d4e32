/*
 * Defines the serverbound request for one config, encoded as a single UTF string holding its name.
 * When handled on the server, it looks up the holder and has the platform helper send the sync
 * packet back to the asking player.
 */
package lgbt.greenhouse.config.impl.network.serverbound;

import lgbt.greenhouse.config.impl.GreenhouseConfigConstants;
import lgbt.greenhouse.config.impl.GreenhouseConfigImpl;
import lgbt.greenhouse.config.impl.config.AbstractGreenhouseConfigHolderImpl;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * A client asking the server for a config by name.
 */
public record QueryGreenhouseConfigPacket(String configName) implements CustomPacketPayload {
    public static final Type<QueryGreenhouseConfigPacket> TYPE = new Type<>(GreenhouseConfigConstants.id("query_config"));
    public static final StreamCodec<FriendlyByteBuf, QueryGreenhouseConfigPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public QueryGreenhouseConfigPacket decode(FriendlyByteBuf buf) {
            // Decode and encode are symmetric: one UTF string in, the same string out.
            return new QueryGreenhouseConfigPacket(buf.readUtf());
        }

        @Override
        public void encode(FriendlyByteBuf buf, QueryGreenhouseConfigPacket packet) {
            buf.writeUtf(packet.configName());
        }
    };

    /**
     * Answers the player with a sync packet; a config the server does not know is not answered.
     */
    public void handle(ServerPlayer player) {
        // The name is used exactly as the client sent it; the Fabric helper sends the holder's mod
        // id as this name.
        AbstractGreenhouseConfigHolderImpl<?, ?, ?> holder = GreenhouseConfigImpl.getConfigHolder(this.configName);
        // An unknown name is dropped with no reply, so the client gets neither data nor an error.
        if (holder != null) {
            GreenhouseConfigConstants.getPlatformHelper().sendSyncConfigPacketClientbound(holder, player.getServer(), player);
        }
    }

    @Override
    public Type<QueryGreenhouseConfigPacket> type() {
        return TYPE;
    }
}
