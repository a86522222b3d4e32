// Stand-in for Fabric API's ClientConfigurationNetworking: a plain stand-in of the host so this project's code can run, written from its callers.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientConfigurationNetworking {
	/** The client's configuration receivers by payload id; read by the Connection stand-in. */
	public static final Map<Identifier, ConfigurationPayloadHandler<?>> RECEIVERS = new HashMap<>();

	private ClientConfigurationNetworking() {
	}

	public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, ConfigurationPayloadHandler<T> handler) {
		RECEIVERS.put(type.id(), handler);
	}

	@FunctionalInterface
	public interface ConfigurationPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	public record Context() {
	}
}
