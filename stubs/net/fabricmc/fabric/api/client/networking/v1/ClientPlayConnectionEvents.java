// Stand-in for Fabric API's ClientPlayConnectionEvents: a plain stand-in of the host so this project's code can run, written from its callers.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class ClientPlayConnectionEvents {
	public static final Event<Join> JOIN = Event.create(Join.class);
	public static final Event<Disconnect> DISCONNECT = Event.create(Disconnect.class);

	private ClientPlayConnectionEvents() {
	}

	@FunctionalInterface
	public interface Join {
		void onPlayReady(ClientPacketListener handler);
	}

	@FunctionalInterface
	public interface Disconnect {
		void onPlayDisconnect(ClientPacketListener handler);
	}
}
