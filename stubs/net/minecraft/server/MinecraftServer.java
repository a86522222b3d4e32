// Stand-in for Minecraft's MinecraftServer: a plain stand-in of the host so this project's code can run, written from its callers.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;

public class MinecraftServer {
	private final RegistryAccess registries;
	private final boolean singleplayer;

	public MinecraftServer(RegistryAccess registries, boolean singleplayer) {
		this.registries = registries;
		this.singleplayer = singleplayer;
	}

	public RegistryAccess registryAccess() {
		return this.registries;
	}

	public boolean isSingleplayer() {
		return this.singleplayer;
	}
}
