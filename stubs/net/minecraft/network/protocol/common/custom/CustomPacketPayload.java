// Stand-in for Minecraft's CustomPacketPayload: a plain stand-in of the host so this project's code can run, written from its callers.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
	Type<? extends CustomPacketPayload> type();

	record Type<T extends CustomPacketPayload>(Identifier id) {
	}
}
