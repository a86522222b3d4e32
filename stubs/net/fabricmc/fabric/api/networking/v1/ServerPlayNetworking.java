// Stand-in for Fabric API's ServerPlayNetworking: a plain stand-in of the host so this project's code can run, written from its callers.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
	/** The server's play receivers by payload id; read by the Connection stand-in. */
	public static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

	private ServerPlayNetworking() {
	}

	public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		RECEIVERS.put(type.id(), handler);
	}

	public static void send(ServerPlayer player, CustomPacketPayload payload) {
		player.connection().send(PayloadTypeRegistry.clientboundPlay(), payload);
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	public record Context(ServerPlayer player) {
	}
}
