/*
 * Tests a common config with a client-sided config built on it, on a client host; both read and
 * write one JSONC file named after the mod id. It covers both field sets written to that file and
 * a network-synced value held fixed while a connection lasts. It also covers a sided builder
 * refusing network-synced fields, and an invalid sided value falling back without touching the
 * common value.
 */
package lgbt.greenhouse.config;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.serialization.Codec;

import java.nio.file.Files;
import java.nio.file.Path;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigHolder;
import lgbt.greenhouse.config.api.v3.GreenhouseConfigSide;
import lgbt.greenhouse.config.api.v3.builder.DefaultValueCommentSettings;
import lgbt.greenhouse.config.api.v3.lang.GreenhouseConfigJsonCLang;

import net.fabricmc.api.EnvType;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MergedConfigTest {
	@TempDir
	static Path dir;

	public record Common(int count) {}

	public record Client(double zoom) {}

	@BeforeAll
	static void launch() {
		TestHost.launch(dir, EnvType.CLIENT);
	}

	static void write(String modId, String zoom) throws Exception {
		// One file holds both the common count and the client zoom.
		Files.writeString(dir.resolve(modId + ".jsonc"), "{\"count\": 7, \"zoom\": " + zoom + "}");
	}

	static GreenhouseConfigHolder<Common> common(String modId) {
		return GreenhouseConfigHolder.builder(Common.class, modId, 1).lang(GreenhouseConfigJsonCLang.INSTANCE)
			.fields(f -> f.withNetworkSynchronizedValue("count", "How many", Codec.INT, ByteBufCodecs.INT, 3, Common::count, DefaultValueCommentSettings.NONE))
			.build();
	}

	static GreenhouseConfigHolder<Client> client(GreenhouseConfigHolder<Common> common) {
		return GreenhouseConfigHolder.sidedBuilder(common, Client.class, GreenhouseConfigSide.CLIENT)
			.fields(f -> f.withValue("zoom", "How far", Codec.DOUBLE, 1.5, Client::zoom, DefaultValueCommentSettings.NONE))
			.build();
	}

	@Test
	void mergedOnClient() throws Exception {
		write("merged_mod", "2.5");
		var common = common("merged_mod");
		var client = client(common);
		String file = Files.readString(dir.resolve("merged_mod.jsonc"));
		// The pattern shows both fields in one file, each under its generated comment, with the
		// common field before the client field.
		assertTrue(file.matches("(?s).*// How many\\s+\"count\": 7.*// How far\\s+\"zoom\": 2\\.5.*"), file);
		assertEquals(7, common.get().count());
		assertEquals(2.5, client.get().zoom());

		Connection connection = new Connection(new MinecraftServer(RegistryAccess.of(), false));
		// While connected, the synced count stays 7 even after the file changes to 4 and is
		// reloaded; after disconnect, get returns the file's 4.
		connection.configure();
		Files.writeString(dir.resolve("merged_mod.jsonc"), file.replace("\"count\": 7", "\"count\": 4"));
		common.reload();
		connection.flush();
		assertEquals(7, common.get().count());
		assertEquals(2.5, client.get().zoom());
		connection.disconnect();
		assertEquals(4, common.get().count());
	}

	@Test
	void sidedRefusesNetworkValues() {
		var common = common("refusing_mod");
		// A sided builder refuses a network-synchronized field as soon as its fields are declared,
		// before build.
		var e = assertThrows(UnsupportedOperationException.class, () -> GreenhouseConfigHolder.sidedBuilder(common, Client.class, GreenhouseConfigSide.CLIENT)
			.fields(f -> f.withNetworkSynchronizedValue("zoom", null, Codec.DOUBLE, ByteBufCodecs.DOUBLE, 1.5, Client::zoom, DefaultValueCommentSettings.NONE)));
		assertEquals("Unable to serialize sided values within an common config. Use the original config to serialize values over the network", e.getMessage());
	}

	@Test
	void badZoomFallsBack() throws Exception {
		var common = common("bad_zoom_mod");
		var client = client(common);
		// The file is written after both holders are built, so only the reload reads "far"; it is
		// not a double, so zoom falls back to 1.5 while count keeps the file's 7.
		write("bad_zoom_mod", "\"far\"");
		client.reload();
		assertEquals(1.5, client.get().zoom());
		assertEquals(7, common.get().count());
	}
}
