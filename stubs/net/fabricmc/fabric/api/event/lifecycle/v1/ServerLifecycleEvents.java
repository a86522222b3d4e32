// Stand-in for Fabric API's ServerLifecycleEvents: a plain stand-in of the host so this project's code can run, written from its callers.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
	public static final Event<ServerStarted> SERVER_STARTED = Event.create(ServerStarted.class);
	public static final Event<ServerStopped> SERVER_STOPPED = Event.create(ServerStopped.class);

	private ServerLifecycleEvents() {
	}

	@FunctionalInterface
	public interface ServerStarted {
		void onServerStarted(MinecraftServer server);
	}

	@FunctionalInterface
	public interface ServerStopped {
		void onServerStopped(MinecraftServer server);
	}
}
