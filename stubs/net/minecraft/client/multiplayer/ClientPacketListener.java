// Stand-in for Minecraft's ClientPacketListener: a plain stand-in of the host so this project's code can run, written from its callers.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;

/** The client's side of a connection in its play phase. */
public class ClientPacketListener {
	private final RegistryAccess registries;

	public ClientPacketListener(RegistryAccess registries) {
		this.registries = registries;
	}

	public RegistryAccess registryAccess() {
		return this.registries;
	}
}
