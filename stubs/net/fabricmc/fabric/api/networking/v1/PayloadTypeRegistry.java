// Stand-in for Fabric API's PayloadTypeRegistry: a plain stand-in of the host so this project's code can run, written from its callers.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** The stream codecs of one direction and phase, by payload id. */
public final class PayloadTypeRegistry {
	private static final PayloadTypeRegistry CLIENTBOUND_CONFIGURATION = new PayloadTypeRegistry();
	private static final PayloadTypeRegistry CLIENTBOUND_PLAY = new PayloadTypeRegistry();
	private static final PayloadTypeRegistry SERVERBOUND_PLAY = new PayloadTypeRegistry();
	private final Map<Identifier, StreamCodec<? super FriendlyByteBuf, ?>> codecs = new HashMap<>();

	private PayloadTypeRegistry() {
	}

	public static PayloadTypeRegistry clientboundConfiguration() {
		return CLIENTBOUND_CONFIGURATION;
	}

	public static PayloadTypeRegistry clientboundPlay() {
		return CLIENTBOUND_PLAY;
	}

	public static PayloadTypeRegistry serverboundPlay() {
		return SERVERBOUND_PLAY;
	}

	public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec) {
		this.codecs.put(type.id(), codec);
	}

	/** Read by the Connection stand-in. */
	@SuppressWarnings("unchecked")
	public @Nullable StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec(Identifier id) {
		return (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) this.codecs.get(id);
	}
}
