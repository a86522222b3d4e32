/*
 * Tests that a server-environment host uses the dedicated side helper, and that a client-style
 * sync leaves in place the synced value read from disk.
 */
package lgbt.greenhouse.config;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.serialization.Codec;

import java.nio.file.Files;
import java.nio.file.Path;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigHolder;
import lgbt.greenhouse.config.api.v3.builder.DefaultValueCommentSettings;
import lgbt.greenhouse.config.impl.GreenhouseConfigConstants;
import lgbt.greenhouse.config.impl.client.GreenhouseConfigClientImpl;
import lgbt.greenhouse.config.impl.config.GreenhouseConfigHolderImpl;
import lgbt.greenhouse.config.impl.server.dedicated.platform.side.GreenhouseConfigDedicatedSideHelper;

import net.fabricmc.api.EnvType;
import net.minecraft.network.codec.ByteBufCodecs;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DedicatedServerTest {
	public record Cfg(int count) {}

	@Test
	void dedicatedServerGivesLocalCopy(@TempDir Path dir) throws Exception {
		// Launches a fresh host as the server environment on this test's own directory.
		TestHost.launch(dir, EnvType.SERVER);
		assertInstanceOf(GreenhouseConfigDedicatedSideHelper.class, GreenhouseConfigConstants.getSideHelper());

		// The file value 7 differs from the default 3 and from the synced 5, so the result shows
		// which one won.
		Files.writeString(dir.resolve("dedicated_mod.json"), "{\"count\": 7}");
		GreenhouseConfigHolderImpl<Cfg> holder = GreenhouseConfigHolder.builder(Cfg.class, "dedicated_mod", 1)
			.fields(f -> f.withNetworkSynchronizedValue("count", "How many", Codec.INT, ByteBufCodecs.INT, 3, Cfg::count, DefaultValueCommentSettings.NONE))
			.build();
		// Syncing 5 through the client path leaves the file's 7 in place.
		GreenhouseConfigClientImpl.syncConfig(holder, new Cfg(5));
		assertEquals(7, holder.get().count());
	}
}
