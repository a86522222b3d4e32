// Stand-in for Minecraft's ServerConfigurationPacketListenerImpl: a plain stand-in of the host so this project's code can run, written from its callers.
package net.minecraft.server.network;

import net.minecraft.network.Connection;

/** The server's side of a connection in its configuration phase. */
public class ServerConfigurationPacketListenerImpl {
	private final Connection connection;

	public ServerConfigurationPacketListenerImpl(Connection connection) {
		this.connection = connection;
	}

	public Connection connection() {
		return this.connection;
	}
}
