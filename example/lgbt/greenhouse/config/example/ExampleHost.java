/*
 * Runs a whole config lifecycle for one example mod and prints what it sees at each step. It first
 * sets the loader's config folder and client environment, launches the entrypoints and reports
 * whether the sync and query payloads were registered. It then builds the example_mod config with
 * two network-synced fields. Finally it starts a server whose registry holds the colors, connects
 * a client, edits the file and reloads it, syncs, queries, disconnects and stops the server,
 * printing holder.get() after each step. The config dir must be set before build(), because
 * building loads and writes the file under the platform helper's config dir.
 */
package lgbt.greenhouse.config.example;

import com.mojang.serialization.Codec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigHolder;
import lgbt.greenhouse.config.api.v3.builder.DefaultValueCommentSettings;
import lgbt.greenhouse.config.api.v3.event.GreenhouseConfigEvents;
import lgbt.greenhouse.config.api.v3.lang.GreenhouseConfigJsonCLang;
import lgbt.greenhouse.config.api.v3.registry.LateHolder;
import lgbt.greenhouse.config.impl.GreenhouseConfigConstants;
import lgbt.greenhouse.config.impl.GreenhouseConfigImpl;
import lgbt.greenhouse.config.impl.network.clientbound.SyncGreenhouseConfigClientboundPacket;
import lgbt.greenhouse.config.impl.network.serverbound.QueryGreenhouseConfigPacket;
import lgbt.greenhouse.config.impl.platform.GreenhouseConfigPlatformHelper;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;

/**
 * Does the host's part, since Fabric Loader and Minecraft are not here: points the loader stand-in
 * at a config folder, calls the entrypoints that fabric.mod.json names, lets a small example mod
 * declare a config, and drives a server, its registries and a client connection through the
 * stand-ins, printing what comes back.
 */
public class ExampleHost {
	/**
	 * Registry key example:color. The color field's codec, its stream codec and the server's
	 * MappedRegistry all use it, so ids read from the file or the wire name entries of that
	 * registry.
	 */
	private static final ResourceKey<Registry<String>> COLORS = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("example", "color"));

	/**
	 * The example mod's config.
	 */
	public record ExampleConfig(int count, Holder<String> color) {
		@Override
		public String toString() {
			// unwrapKey().orElseThrow() throws for a holder without a key. Holders from
			// LateHolder.create(key) or the LateHolder codecs carry one. The "(bound)" suffix
			// shows whether registry population has bound the holder yet.
			return "count " + this.count + ", color " + this.color.unwrapKey().orElseThrow().identifier() + (this.color.isBound() ? " (bound)" : "");
		}
	}

	public static void main(String[] args) throws IOException {
		// Without an argument the folder is run/config, relative to the working directory.
		Path configDir = Path.of(args.length > 0 ? args[0] : "run/config");
		FabricLoader.getInstance().setConfigDir(configDir);
		FabricLoader.getInstance().setEnvironmentType(EnvType.CLIENT);
		// The config dir and environment are set before launch, so the entrypoints and the later
		// platform helper calls see them.
		FabricLoader.getInstance().launch();
		GreenhouseConfigPlatformHelper platform = GreenhouseConfigConstants.getPlatformHelper();
		System.out.println("Platform " + platform.getPlatformName() + ", config dir " + platform.getConfigDir()
			+ ", side helper " + GreenhouseConfigConstants.getSideHelper().getClass().getSimpleName());
		Identifier sync = SyncGreenhouseConfigClientboundPacket.TYPE.id();
		Identifier query = QueryGreenhouseConfigPacket.TYPE.id();
		// A non-null codec means that payload id was registered for that phase and direction.
		System.out.println("Registered: sync payload for configuration " + (PayloadTypeRegistry.clientboundConfiguration().codec(sync) != null)
			+ " and play " + (PayloadTypeRegistry.clientboundPlay().codec(sync) != null) + ", query payload " + (PayloadTypeRegistry.serverboundPlay().codec(query) != null)
			+ ", query receiver " + ServerPlayNetworking.RECEIVERS.containsKey(query));

		// The example mod declares its config.
		GreenhouseConfigHolder<ExampleConfig> holder = GreenhouseConfigHolder.builder(ExampleConfig.class, "example_mod", 1)
			.lang(GreenhouseConfigJsonCLang.INSTANCE)
			.fields(fields -> fields
				.withNetworkSynchronizedValue("count", "How many to make", Codec.INT, ByteBufCodecs.INT, 3, ExampleConfig::count, DefaultValueCommentSettings.NONE)
				.withNetworkSynchronizedValue("color", "A color, by id", LateHolder.codec(COLORS), LateHolder.streamCodec(COLORS), LateHolder.create(color("red")), ExampleConfig::color, DefaultValueCommentSettings.NONE))
			.build();
		// The listener is added after build() has already loaded the file, so it prints only on
		// later loads, such as the reload below.
		GreenhouseConfigEvents.onConfigLoaded(holder, loaded -> System.out.println("Loaded " + GreenhouseConfigImpl.getLocalConfig(loaded)));
		// build() has just written this file, so it can be read back right away.
		Path file = configDir.resolve("example_mod.jsonc");
		System.out.println("Config " + holder.get() + ", file:\n" + Files.readString(file));

		// The host starts a server whose registries hold the colors.
		MappedRegistry<String> colors = new MappedRegistry<>(COLORS);
		colors.register(color("red"), "red");
		colors.register(color("blue"), "blue");
		MinecraftServer server = new MinecraftServer(RegistryAccess.of(colors), false);
		// Fires the server-start event directly, as the host would. The next print shows whether
		// the color holder became bound.
		ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
		System.out.println("After server start: " + holder.get());

		// A client connects; its own file changes before the server's values arrive.
		Connection connection = new Connection(server);
		connection.configure();
		// The regex expects the spacing the lang writes, "count": followed by digits. Here it
		// changes the file's count to 42 before the reload reads it back.
		Files.writeString(file, Files.readString(file).replaceFirst("\"count\": \\d+", "\"count\": 42"));
		holder.reload();
		// Delivers what the connection queued during configure. get() then prefers the synced
		// values, while the local copy shows the file's 42.
		connection.flush();
		System.out.println("Synced from the server: " + holder.get() + "; local copy: " + GreenhouseConfigImpl.getLocalConfig(holder));
		connection.join();
		System.out.println("Query answered: " + platform.sendQueryConfigPacketServerbound(holder));
		connection.flush();
		System.out.println("After join and a query, answered with the values the server now holds (it shares this JVM): " + holder.get());
		connection.disconnect();
		System.out.println("After disconnect: " + holder.get());
		ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
		System.out.println("After server stop: " + holder.get());
	}

	/**
	 * Builds an entry key in COLORS under the example namespace, for example color("red") gives
	 * example:red.
	 */
	private static ResourceKey<String> color(String name) {
		return ResourceKey.create(COLORS, Identifier.fromNamespaceAndPath("example", name));
	}
}
