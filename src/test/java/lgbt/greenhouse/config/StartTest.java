/*
 * Checks what launching the loader on the client side sets up. The sync payload is registered for
 * the clientbound configuration and play phases, and the query payload for serverbound play, each
 * with its receiver. The side helper is chosen from the loader's environment type, and the
 * platform helper answers from loader state. Client command replies are routed to the command
 * source. The environment type and config folder are shared loader state, so a test that changes
 * the side puts it back.
 */
package lgbt.greenhouse.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.context.CommandContext;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import lgbt.greenhouse.config.impl.GreenhouseConfigConstants;
import lgbt.greenhouse.config.impl.client.platform.side.GreenhouseConfigClientSideHelper;
import lgbt.greenhouse.config.impl.network.clientbound.SyncGreenhouseConfigClientboundPacket;
import lgbt.greenhouse.config.impl.network.serverbound.QueryGreenhouseConfigPacket;
import lgbt.greenhouse.config.impl.platform.GreenhouseConfigPlatformHelper;
import lgbt.greenhouse.config.impl.platform.side.GreenhouseConfigSideHelper;
import lgbt.greenhouse.config.impl.server.dedicated.platform.side.GreenhouseConfigDedicatedSideHelper;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
	@TempDir
	static Path configDir;

	@BeforeAll
	static void launch() {
		// The client side means the client receivers and the client side helper are expected.
		TestHost.launch(configDir, EnvType.CLIENT);
	}

	@Test
	void entrypointsRegisterPayloadsAndReceiversAndHelpersAreFound() {
		Identifier sync = SyncGreenhouseConfigClientboundPacket.TYPE.id();
		// The sync payload needs a codec in both clientbound phases, because the server can send
		// it during configuration or during play.
		assertNotNull(PayloadTypeRegistry.clientboundConfiguration().codec(sync));
		assertNotNull(PayloadTypeRegistry.clientboundPlay().codec(sync));
		assertNotNull(PayloadTypeRegistry.serverboundPlay().codec(QueryGreenhouseConfigPacket.TYPE.id()));
		assertTrue(ServerPlayNetworking.RECEIVERS.containsKey(QueryGreenhouseConfigPacket.TYPE.id()));
		assertTrue(ClientConfigurationNetworking.RECEIVERS.containsKey(sync));
		assertTrue(ClientPlayNetworking.RECEIVERS.containsKey(sync));

		assertInstanceOf(GreenhouseConfigClientSideHelper.class, GreenhouseConfigConstants.getSideHelper());
		// load() picks a helper from the current environment type, so switching to SERVER yields
		// the dedicated-server helper.
		FabricLoader.getInstance().setEnvironmentType(EnvType.SERVER);
		assertInstanceOf(GreenhouseConfigDedicatedSideHelper.class, GreenhouseConfigSideHelper.load());
		// Restores the side the class launched with, for the other test.
		FabricLoader.getInstance().setEnvironmentType(EnvType.CLIENT);
	}

	@Test
	void platformHelperAnswersFromTheLoader() {
		GreenhouseConfigPlatformHelper platform = GreenhouseConfigConstants.getPlatformHelper();
		assertEquals("Fabric", platform.getPlatformName());
		// The config folder is whatever TestHost.launch gave the loader.
		assertEquals(configDir, platform.getConfigDir());
		assertTrue(platform.isModLoaded("greenhouse_config"));
		assertFalse(platform.isModLoaded("another_mod"));
		// Set on the loader first, so the helper is shown to read it from there.
		FabricLoader.getInstance().setDevelopmentEnvironment(true);
		assertTrue(platform.isDevelopmentEnvironment());

		List<String> messages = new ArrayList<>();
		// Records each reply with a prefix naming the method it came through.
		FabricClientCommandSource source = new FabricClientCommandSource() {
			@Override
			public void sendFeedback(Component message) {
				messages.add("feedback: " + message.getString());
			}

			@Override
			public void sendError(Component message) {
				messages.add("error: " + message.getString());
			}
		};
		platform.sendSuccessClient(new CommandContext<>(source), Component.literal("saved"));
		platform.sendFailureClient(new CommandContext<>(source), Component.literal("failed"));
		// A success reaches sendFeedback and a failure reaches sendError, in the order they were
		// sent.
		assertEquals(List.of("feedback: saved", "error: failed"), messages);
	}
}
