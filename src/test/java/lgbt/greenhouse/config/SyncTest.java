/*
 * Checks network sync of config values between an in-memory server and the client over a
 * Connection. The server sends its values during configuration or in answer to a query. The client
 * keeps them apart from its own file values and drops them on disconnect. configure fixes the
 * order each sync test relies on: the server reads a count of 7, then the client's file becomes 3
 * before the packets are delivered. The error paths check that nothing is synced to a singleplayer
 * server's client, to a client without the receiver, for an unknown mod id, or by a packet without
 * data.
 */
package lgbt.greenhouse.config;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.serialization.Codec;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigHolder;
import lgbt.greenhouse.config.api.v3.builder.DefaultValueCommentSettings;
import lgbt.greenhouse.config.api.v3.lang.GreenhouseConfigJsonCLang;
import lgbt.greenhouse.config.api.v3.registry.LateHolder;
import lgbt.greenhouse.config.impl.GreenhouseConfigConstants;
import lgbt.greenhouse.config.impl.GreenhouseConfigImpl;
import lgbt.greenhouse.config.impl.client.network.GreenhouseConfigClientPacketHandlers;
import lgbt.greenhouse.config.impl.network.clientbound.SyncGreenhouseConfigClientboundPacket;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SyncTest {
	@TempDir
	static Path dir;

	/**
	 * Both fields are network-synchronized in build.
	 */
	public record Cfg(int count, boolean on) {}

	@BeforeAll
	static void launch() {
		TestHost.launch(dir, EnvType.CLIENT);
	}

	/**
	 * Always writes "on" as true; only the count varies.
	 */
	static void write(String modId, int count) throws Exception {
		Files.writeString(dir.resolve(modId + ".jsonc"), "{\"count\": " + count + ", \"on\": true}");
	}

	/**
	 * The file holds 7 when the holder is built, so that is the value the server sends; the
	 * defaults 1 and false apply only to missing keys.
	 */
	static GreenhouseConfigHolder<Cfg> build(String modId) throws Exception {
		write(modId, 7);
		return GreenhouseConfigHolder.builder(Cfg.class, modId, 1).lang(GreenhouseConfigJsonCLang.INSTANCE)
			.fields(f -> f
				.withNetworkSynchronizedValue("count", "How many", Codec.INT, ByteBufCodecs.INT, 1, Cfg::count, DefaultValueCommentSettings.NONE)
				.withNetworkSynchronizedValue("on", "Whether on", Codec.BOOL, ByteBufCodecs.BOOL, false, Cfg::on, DefaultValueCommentSettings.NONE))
			.build();
	}

	/** Server sends in configuration with count 7, the client's file becomes 3, then packets arrive. */
	static Connection configure(GreenhouseConfigHolder<Cfg> holder, boolean singleplayer, boolean canReceive) throws Exception {
		// Each call uses a new server; the singleplayer flag decides whether a sync is sent at
		// all.
		Connection connection = new Connection(new MinecraftServer(RegistryAccess.of(), singleplayer));
		// Removing the sync channel before configure makes the server see a client that can't
		// receive it.
		if (!canReceive) connection.clientChannels().remove(SyncGreenhouseConfigClientboundPacket.TYPE.id());
		connection.configure();
		// The receiver is back, so anything the server queued would now be delivered.
		connection.clientChannels().add(SyncGreenhouseConfigClientboundPacket.TYPE.id());
		// Changing the file and reloading after configure but before flush makes the local value
		// 3, while the queued 7 is still to arrive.
		write(holder.getModId(), 3);
		holder.reload();
		connection.flush();
		return connection;
	}

	@Test
	void sync() throws Exception {
		var holder = build("sync_mod");
		Connection connection = configure(holder, false, true);
		// Trace: the server sent 7, which get() returns while connected; the local config reads 3
		// from the reloaded file.
		assertEquals(7, holder.get().count());
		assertEquals(3, GreenhouseConfigImpl.getLocalConfig(holder).count());
		// Asked with true, the side helper also answers 3, the local value.
		assertEquals(3, GreenhouseConfigConstants.getSideHelper().getConfig(holder, true).count());
		connection.disconnect();
	}

	@Test
	void disconnect() throws Exception {
		var holder = build("disconnect_mod");
		configure(holder, false, true).disconnect();
		// After disconnect the synced 7 is dropped, and get() falls back to the file's 3.
		assertEquals(3, holder.get().count());
	}

	public record Stone(Holder<String> stone) {}

	static final ResourceKey<Registry<String>> STONES = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("test", "stone"));

	static ResourceKey<String> stone(String name) {
		return ResourceKey.create(STONES, Identifier.fromNamespaceAndPath("test", name));
	}

	static void writeStone(String name) throws Exception {
		// Always writes query_mod.jsonc, the file of the holder in query.
		Files.writeString(dir.resolve("query_mod.jsonc"), "{\"stone\": \"test:" + name + "\"}");
	}

	/** Synced in configuration: bound at join, not before; synced in play by a query's answer: bound as it arrives. */
	@Test
	void query() throws Exception {
		MappedRegistry<String> stones = new MappedRegistry<>(STONES);
		List.of("flint", "slate", "chalk").forEach(name -> stones.register(stone(name), name));
		// A registry with flint, slate and chalk, shared by the server and the synced LateHolder.
		MinecraftServer server = new MinecraftServer(RegistryAccess.of(stones), false);
		writeStone("slate");
		GreenhouseConfigHolder<Stone> holder = GreenhouseConfigHolder.builder(Stone.class, "query_mod", 1).lang(GreenhouseConfigJsonCLang.INSTANCE)
			.fields(f -> f.withNetworkSynchronizedValue("stone", null, LateHolder.codec(STONES), LateHolder.streamCodec(STONES), LateHolder.create(stone("flint")), Stone::stone, DefaultValueCommentSettings.NONE))
			.build();
		// Starting the server binds the server-side value, slate from the file.
		ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
		Connection connection = new Connection(server);
		connection.configure();
		connection.flush();
		// The value arrives during configuration, but it is only bound at join.
		assertFalse(holder.get().stone().isBound(), "bound before join");
		connection.join();
		assertEquals("slate", holder.get().stone().value());

		writeStone("chalk");
		holder.reload();
		// true means the query packet was sent; the answer is delivered by the flush below.
		assertTrue(GreenhouseConfigConstants.getPlatformHelper().sendQueryConfigPacketServerbound(holder));
		connection.flush();
		// The answer reflects the reloaded file, chalk, and is bound as soon as it arrives.
		assertEquals("chalk", holder.get().stone().value());
		writeStone("flint");
		holder.reload();
		// Reloading the file to flint doesn't replace the synced chalk while connected.
		assertEquals(stone("chalk"), holder.get().stone().unwrapKey().orElseThrow());
		connection.disconnect();
		// On disconnect the holder falls back to the local file, now flint.
		assertEquals(stone("flint"), holder.get().stone().unwrapKey().orElseThrow());
		ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
	}

	@Test
	void errorPaths() throws Exception {
		var single = build("singleplayer_mod");
		Connection connection = configure(single, true, true);
		// A singleplayer server sends no sync, so the local 3 stands.
		assertEquals(3, single.get().count(), "singleplayer server sent a sync packet");
		connection.disconnect();

		var deaf = build("deaf_mod");
		connection = configure(deaf, false, false);
		// The channel is restored in configure before flush, yet nothing arrives, so the server
		// didn't queue the packet.
		assertEquals(3, deaf.get().count(), "sync packet sent to a client without the receiver");
		connection.disconnect();

		AtomicInteger received = new AtomicInteger();
		var id = SyncGreenhouseConfigClientboundPacket.TYPE.id();
		// put returns the receiver it replaced, which finally puts back for later tests.
		var original = ClientPlayNetworking.RECEIVERS.put(id, (ClientPlayNetworking.PlayPayloadHandler<SyncGreenhouseConfigClientboundPacket>) (p, c) -> received.incrementAndGet());
		try {
			connection = new Connection(new MinecraftServer(RegistryAccess.of(), false));
			// Joins without configuration, so only a play-phase query answer could arrive.
			connection.join();
			// No holder is registered for this id.
			GreenhouseConfigConstants.getPlatformHelper().sendQueryConfigPacketServerbound(() -> "unknown_mod");
			assertDoesNotThrow(connection::flush);
			// The server neither fails nor answers the query.
			assertEquals(0, received.get(), "query for an unknown config was answered");
			connection.disconnect();
		} finally {
			ClientPlayNetworking.RECEIVERS.put(id, original);
		}

		var dropped = build("dropped_mod");
		// Calls the client handler directly, with no connection, to apply a synced 7.
		GreenhouseConfigClientPacketHandlers.handleConfigSync(new SyncGreenhouseConfigClientboundPacket("dropped_mod", new Cfg(7, true)));
		write("dropped_mod", 3);
		// Reloading the file to 3 doesn't override the synced value.
		dropped.reload();
		GreenhouseConfigClientPacketHandlers.handleConfigSync(new SyncGreenhouseConfigClientboundPacket("dropped_mod", null));
		// A packet with null data leaves the earlier synced 7 in place.
		assertEquals(7, dropped.get().count(), "a packet without data replaced the synced value");
	}
}
