package lgbt.greenhouse.config.impl.platform;

import com.mojang.brigadier.context.CommandContext;

import java.nio.file.Path;
import java.util.ServiceLoader;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigHolder;
import lgbt.greenhouse.config.impl.platform.side.Side;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.ApiStatus;

/**
 * Mod loader helper for accessing values from mod loader standards.
 */
public interface GreenhouseConfigPlatformHelper extends ServiceLoader.Provider<GreenhouseConfigPlatformHelper> {
	
	/**
	 * Get the current platform in an easy to access way.
	 *
	 * @return The current {@link Platform}.
	 */
	Platform getPlatform();
	
	/**
	 * Get the config directory on disk.
	 *
	 * @return The config directory.
	 */
	Path getConfigDir();
	
	/**
	 * Send a success message to the client.
	 * @param context The command context.
	 * @param message The message
	 */
	void sendSuccessClient(CommandContext<?> context, Component message);
	
	/**
	 * Send a failure message to the client.
	 * @param context The command context.
	 * @param message The message
	 */
	void sendFailureClient(CommandContext<?> context, Component message);
	
	/**
	 * Display name for the current platform. The switch has no default, so adding a Platform
	 * constant will not compile until a case is added here.
	 */
	default String getPlatformName() {
		return switch (this.getPlatform()) {
			case FABRIC -> "Fabric";
			case NEOFORGE -> "NeoForge";
		};
	}
	
	/**
	 * Send the sync packet using the current implementation's payload type.
	 * @param configHolder The holder being synced.
	 * @param server The server that is syncing to client.
	 * @param player The player being synced to.
	 * @param <T> The config class.
	 */
	<T> void sendSyncConfigPacketClientbound(GreenhouseConfigHolder<T> configHolder, MinecraftServer server, ServerPlayer player);
	
	/**
	 * Send the query packet using the current implementation's payload type.
	 * @param configHolder The holder being queried.
	 * @param <T> The config class.
	 * @return Whether the server has present the requested config.
	 */
	<T> boolean sendQueryConfigPacketServerbound(GreenhouseConfigHolder<T> configHolder);
	
	/**
	 * Check whether a mod is loaded.
	 * @param modId The id of the mod to be checked for loading.
	 * @return Whether the mod is loaded.
	 */
	boolean isModLoaded(String modId);
	
	/**
	 * Check whether we're in a development environment.
	 * @return Whether we're in a development environment.
	 */
	boolean isDevelopmentEnvironment();
	
	/**
	 * Get whether this is client, or dedicated.
	 * @return {@link Side}.
	 */
	Side getSide();
	
	/**
	 * Get the implementation of this helper.
	 * @return The implementation of this helper for the current platform.
	 */
	@ApiStatus.Internal
	@SuppressWarnings("unused")
	static GreenhouseConfigPlatformHelper load() {
		// Uses this interface's own class loader rather than the thread context loader, so
		// providers must be visible to the loader that loaded this interface.
		final ServiceLoader<GreenhouseConfigPlatformHelper> loaders = ServiceLoader.load(GreenhouseConfigPlatformHelper.class, GreenhouseConfigPlatformHelper.class.getClassLoader());
		
		// Only the first provider found is instantiated; with several registered, the loader's
		// discovery order decides which one wins. Having none throws IllegalStateException.
		return loaders.stream()
				.findFirst()
				.orElseThrow(() -> new IllegalStateException("No " + GreenhouseConfigPlatformHelper.class.getName() + " implementation found"))
				.get();
	}
}
