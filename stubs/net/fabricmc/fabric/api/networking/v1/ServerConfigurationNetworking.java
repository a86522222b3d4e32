// Stand-in for Fabric API's ServerConfigurationNetworking: a plain stand-in of the host so this project's code can run, written from its callers.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

public final class ServerConfigurationNetworking {
	private ServerConfigurationNetworking() {
	}

	/** Whether the client can receive this payload type. */
	public static boolean canSend(ServerConfigurationPacketListenerImpl handler, CustomPacketPayload.Type<?> type) {
		return handler.connection().clientChannels().contains(type.id());
	}

	public static void send(ServerConfigurationPacketListenerImpl handler, CustomPacketPayload payload) {
		handler.connection().send(PayloadTypeRegistry.clientboundConfiguration(), payload);
	}
}
