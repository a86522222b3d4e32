/*
 * Implements the platform helper on Fabric. Directory, loaded-mod, development and side queries go
 * to the Fabric loader, and config packets go through Fabric's networking. A sync goes from the
 * server to one player, while a query goes from the client to the server and reports whether it
 * could be sent. Client command feedback is written through Fabric's client command source.
 */
package lgbt.greenhouse.config.impl.fabric.platform;

import com.mojang.brigadier.context.CommandContext;

import java.nio.file.Path;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigHolder;
import lgbt.greenhouse.config.impl.GreenhouseConfigImpl;
import lgbt.greenhouse.config.impl.network.clientbound.SyncGreenhouseConfigClientboundPacket;
import lgbt.greenhouse.config.impl.network.serverbound.QueryGreenhouseConfigPacket;
import lgbt.greenhouse.config.impl.platform.GreenhouseConfigPlatformHelper;
import lgbt.greenhouse.config.impl.platform.Platform;
import lgbt.greenhouse.config.impl.platform.side.Side;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The Fabric platform, found through ServiceLoader.
 */
public class GreenhouseConfigFabricPlatformHelper implements GreenhouseConfigPlatformHelper {
	@Override
	public Class<? extends GreenhouseConfigPlatformHelper> type() {
		return GreenhouseConfigFabricPlatformHelper.class;
	}

	@Override
	public GreenhouseConfigPlatformHelper get() {
		// The helper is its own provider, so get hands back this same instance rather than
		// building another.
		return this;
	}

	@Override
	public Platform getPlatform() {
		return Platform.FABRIC;
	}

	@Override
	public Path getConfigDir() {
		return FabricLoader.getInstance().getConfigDir();
	}

	/**
	 * The cast requires the context's source to be Fabric's client command source; any other
	 * source type throws ClassCastException here and in sendFailureClient.
	 */
	@Override
	public void sendSuccessClient(CommandContext<?> context, Component message) {
		((FabricClientCommandSource) context.getSource()).sendFeedback(message);
	}

	@Override
	public void sendFailureClient(CommandContext<?> context, Component message) {
		((FabricClientCommandSource) context.getSource()).sendError(message);
	}

	@Override
	public <T> void sendSyncConfigPacketClientbound(GreenhouseConfigHolder<T> configHolder, MinecraftServer server, ServerPlayer player) {
		// Resolving the merged holder first means the payload carries the network data of the
		// combined config rather than only the passed holder. The payload is keyed by the holder's
		// mod id, which the client uses as the config name to look up the holder and its codec.
		Object networkData = GreenhouseConfigImpl.getNetworkData(GreenhouseConfigImpl.resolveMergedConfigHolder(configHolder));
		ServerPlayNetworking.send(player, new SyncGreenhouseConfigClientboundPacket(configHolder.getModId(), networkData));
	}

	@Override
	public <T> boolean sendQueryConfigPacketServerbound(GreenhouseConfigHolder<T> configHolder) {
		// Returns false without sending when the connected server has not declared it can receive
		// the query packet, so callers can tell that no request went out.
		if (!ClientPlayNetworking.canSend(QueryGreenhouseConfigPacket.TYPE)) {
			return false;
		}
		ClientPlayNetworking.send(new QueryGreenhouseConfigPacket(configHolder.getModId()));
		return true;
	}

	@Override
	public boolean isModLoaded(String modId) {
		return FabricLoader.getInstance().isModLoaded(modId);
	}

	@Override
	public boolean isDevelopmentEnvironment() {
		return FabricLoader.getInstance().isDevelopmentEnvironment();
	}

	@Override
	public Side getSide() {
		// Any environment type other than the client maps to the dedicated side.
		return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT ? Side.CLIENT : Side.DEDICATED;
	}
}
