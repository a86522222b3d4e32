/*
 * Checks that config values naming registry entries (a LateHolder and a LateHolderSet) are
 * resolved only while a server runs. One registry and server are built once in launch and shared
 * by every test: colors red, blue and green, plus the tag warm holding only red. Each test first
 * writes a file and builds a holder from it, then fires Fabric's SERVER_STARTED and SERVER_STOPPED
 * through start and stop, so values bind on start and unbind on stop. The file's text is expected
 * to stay as written throughout.
 */
package lgbt.greenhouse.config;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigHolder;
import lgbt.greenhouse.config.api.v3.builder.DefaultValueCommentSettings;
import lgbt.greenhouse.config.api.v3.event.GreenhouseConfigEvents;
import lgbt.greenhouse.config.api.v3.registry.LateHolder;
import lgbt.greenhouse.config.api.v3.registry.LateHolderSet;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class RegistryValueTest {
	static final ResourceKey<Registry<String>> COLORS = ResourceKey.createRegistryKey(id("color"));
	/**
	 * Bound in launch to red alone, so "#example:warm" in a file expands to example:red.
	 */
	static final TagKey<String> WARM = TagKey.create(COLORS, id("warm"));
	/**
	 * Shared by every test in the class; each test writes under its own mod id, so files don't
	 * collide.
	 */
	@TempDir
	static Path dir;
	/**
	 * Its registryAccess is what populated listeners are expected to receive.
	 */
	static MinecraftServer server;

	/**
	 * Built by each holder from the fields "color" and "colors" given to withValue in build.
	 */
	public record Colors(Holder<String> color, HolderSet<String> colors) {}

	@BeforeAll
	static void launch() {
		// Points the loader at dir with the server side, so holders built later read and write
		// their files there.
		TestHost.launch(dir, EnvType.SERVER);
		MappedRegistry<String> registry = new MappedRegistry<>(COLORS);
		Holder<String> red = registry.register(key("red"), "red");
		registry.register(key("blue"), "blue");
		registry.register(key("green"), "green");
		registry.bindTag(WARM, List.of(red));
		server = new MinecraftServer(RegistryAccess.of(registry), false);
	}

	static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath("example", path);
	}

	static ResourceKey<String> key(String path) {
		return ResourceKey.create(COLORS, id(path));
	}

	/**
	 * The file is written before the holder is built, so these values are what it loads; colors is
	 * pasted as raw JSON, e.g. "[]". If a key is absent, the defaults are an unbound red and an
	 * empty set.
	 */
	static GreenhouseConfigHolder<Colors> build(String modId, String color, String colors) throws Exception {
		Files.writeString(dir.resolve(modId + ".json"), "{\"color\": \"" + color + "\", \"colors\": " + colors + "}");
		return GreenhouseConfigHolder.builder(Colors.class, modId, 1)
			.fields(f -> f
				.withValue("color", "A color", LateHolder.codec(COLORS), LateHolder.create(key("red")), Colors::color, DefaultValueCommentSettings.NONE)
				.withValue("colors", "Colors", LateHolderSet.codec(COLORS), LateHolderSet.builder(COLORS).build(), Colors::colors, DefaultValueCommentSettings.NONE))
			.build();
	}

	static void start() {
		ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
	}

	static void stop() {
		ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
	}

	static List<Object> keys(HolderSet<String> set) {
		// orElseThrow fails the test for any holder without a key; the order is the set's stream
		// order.
		return set.stream().map(h -> (Object) h.unwrapKey().orElseThrow()).toList();
	}

	@Test
	void fileValuesAreBoundWhileTheServerRuns() throws Exception {
		GreenhouseConfigHolder<Colors> holder = build("colors_bound", "example:blue", "[\"example:green\", \"#example:warm\"]");
		// Before the server starts, the file's ids are not resolved: the color is unbound and the
		// set is empty, though the file lists two entries.
		assertFalse(holder.get().color().isBound());
		assertEquals(0, holder.get().colors().size());

		start();
		assertEquals("blue", holder.get().color().value());
		// Trace: the file lists green, then the tag; the tag expands to red, so the keys are
		// green, red.
		assertEquals(List.of(key("green"), key("red")), keys(holder.get().colors()));

		stop();
		// Stopping unbinds everything again.
		assertFalse(holder.get().color().isBound());
		assertEquals(0, holder.get().colors().size());

		// The file still holds the ids and the tag reference as written, not the expanded keys.
		JsonObject file = JsonParser.parseString(Files.readString(dir.resolve("colors_bound.json"))).getAsJsonObject();
		assertEquals("example:blue", file.get("color").getAsString());
		assertEquals(JsonParser.parseString("[\"example:green\", \"#example:warm\"]"), file.get("colors"));
	}

	@Test
	void listenersRunOncePerPopulationAndDepopulationInPhaseOrder() throws Exception {
		GreenhouseConfigHolder<Colors> holder = build("colors_listeners", "example:blue", "[]");
		Identifier first = id("first"), second = id("second");
		List<String> calls = new ArrayList<>();
		List<Boolean> bound = new ArrayList<>();
		List<RegistryAccess> given = new ArrayList<>();
		// Registered without a phase identifier, so it runs in the default phase.
		GreenhouseConfigEvents.onRegistryPopulated(holder, (h, registries) -> {
			bound.add(h.get().color().isBound());
			given.add(registries);
		});
		GreenhouseConfigEvents.onRegistryPopulated(second, holder, (h, registries) -> calls.add("second"));
		GreenhouseConfigEvents.onRegistryPopulated(first, holder, (h, registries) -> calls.add("first"));
		// first runs before second, although second's listener was registered earlier.
		GreenhouseConfigEvents.addRegistryPopulatedPhaseOrdering(first, second, holder);
		// The depopulated listener runs after the values are unbound, so it records "bound false".
		GreenhouseConfigEvents.onRegistryDepopulated(holder, h -> calls.add("depopulated, bound " + h.get().color().isBound()));

		start();
		stop();
		// Each populated listener runs once per start, and the depopulated listener runs once per
		// stop.
		assertEquals(List.of("first", "second", "depopulated, bound false"), calls);
		// the config's own values are bound before a listener in the default phase runs
		assertEquals(List.of(true), bound);
		assertEquals(List.of(server.registryAccess()), given);
	}

	@Test
	void errorPaths() throws Exception {
		// purple and pink are not in the registry; blue is, and the tag gives red.
		GreenhouseConfigHolder<Colors> holder = build("colors_errors", "example:purple", "[\"example:pink\", \"example:blue\", \"#example:warm\"]");
		// Captures what is printed to System.err during start, where the unknown ids are expected
		// to be logged.
		String log = TestHost.errorsWhile(RegistryValueTest::start);
		try {
			assertTrue(log.contains("example:purple") && log.contains("example:pink"), log);
			// The unknown pink is dropped, while blue and the tag's red still resolve.
			assertEquals(List.of(key("blue"), key("red")), keys(holder.get().colors()));
			// An id that fails to resolve leaves the holder unbound, and value() throws with that
			// id in the message.
			IllegalStateException unbound = assertThrows(IllegalStateException.class, () -> holder.get().color().value());
			assertTrue(unbound.getMessage().contains("example:purple"), unbound::getMessage);
		} finally {
			// Runs in finally, so the shared server's values are unbound even when an assertion
			// above fails.
			stop();
		}

		// Both values go into one buffer and are read back in the same order they were written.
		FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
		// Mixes elements and a tag in the order green, warm, blue, so the round trip must keep
		// both kinds.
		LateHolderSet<String> set = LateHolderSet.builder(COLORS).addElements(key("green")).addTags(WARM).addElements(key("blue")).build();
		LateHolder.streamCodec(COLORS).encode(buf, LateHolder.create(key("blue")));
		LateHolderSet.streamCodec(COLORS).encode(buf, set);
		assertEquals(key("blue"), LateHolder.streamCodec(COLORS).decode(buf).unwrapKey().orElseThrow());
		// The sets are compared through getKeys rather than through bound holders.
		assertEquals(set.getKeys(), ((LateHolderSet<String>) LateHolderSet.streamCodec(COLORS).decode(buf)).getKeys());
	}
}
