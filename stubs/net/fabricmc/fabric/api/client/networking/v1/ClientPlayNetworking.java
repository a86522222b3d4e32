// Stand-in for Fabric API's ClientPlayNetworking: a plain stand-in of the host so this project's code can run, written from its callers.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
	/** The client's play receivers by payload id; read by the Connection stand-in. */
	public static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

	private ClientPlayNetworking() {
	}

	public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		RECEIVERS.put(type.id(), handler);
	}

	/** Whether a play connection is open and the server has a receiver for this type. */
	public static boolean canSend(CustomPacketPayload.Type<?> type) {
		return Connection.current() != null && ServerPlayNetworking.RECEIVERS.containsKey(type.id());
	}

	/** Sent on the current play connection; dropped when there is none. */
	public static void send(CustomPacketPayload payload) {
		Connection connection = Connection.current();

		if (connection != null) {
			connection.send(PayloadTypeRegistry.serverboundPlay(), payload);
		}
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	public record Context() {
	}
}
