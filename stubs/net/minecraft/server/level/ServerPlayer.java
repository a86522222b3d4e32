// Stand-in for Minecraft's ServerPlayer: a plain stand-in of the host so this project's code can run, written from its callers.
package net.minecraft.server.level;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;

public class ServerPlayer {
	private final MinecraftServer server;
	private final Connection connection;

	public ServerPlayer(MinecraftServer server, Connection connection) {
		this.server = server;
		this.connection = connection;
	}

	public MinecraftServer getServer() {
		return this.server;
	}

	public Connection connection() {
		return this.connection;
	}
}
