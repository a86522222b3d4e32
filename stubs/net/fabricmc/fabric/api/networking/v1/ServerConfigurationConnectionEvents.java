// Stand-in for Fabric API's ServerConfigurationConnectionEvents: a plain stand-in of the host so this project's code can run, written from its callers.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

public final class ServerConfigurationConnectionEvents {
	public static final Event<Configure> BEFORE_CONFIGURE = Event.create(Configure.class);

	private ServerConfigurationConnectionEvents() {
	}

	@FunctionalInterface
	public interface Configure {
		void onSendConfiguration(ServerConfigurationPacketListenerImpl handler, MinecraftServer server);
	}
}
