// Stand-in for Fabric API's FabricClientCommandSource: a plain stand-in of the host so this project's code can run, written from its callers.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.network.chat.Component;

public interface FabricClientCommandSource {
	void sendFeedback(Component message);

	void sendError(Component message);
}
