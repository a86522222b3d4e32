package lgbt.greenhouse.config.impl.fabric;

import lgbt.greenhouse.config.api.v3.event.GreenhouseConfigEventPhases;
import lgbt.greenhouse.config.impl.GreenhouseConfigImpl;
import lgbt.greenhouse.config.impl.network.clientbound.SyncGreenhouseConfigClientboundPacket;
import lgbt.greenhouse.config.impl.network.serverbound.QueryGreenhouseConfigPacket;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/**
 * The main class responsible for loading Greenhouse Config. This is *meant* for implementation
 * purposes only.
 */
public class GreenhouseConfigFabric implements ModInitializer {
    /**
     * Events are registered first, then payload types and receivers.
     */
    @Override
    public void onInitialize() {
        registerEvents();
        registerPackets();
    }

    private static void registerEvents() {
        // order the config sync phase before the default phase
        ServerConfigurationConnectionEvents.BEFORE_CONFIGURE.addPhaseOrdering(
                GreenhouseConfigEventPhases.CONFIG_SYNC_PHASE,
                Event.DEFAULT_PHASE);

        // send config to clients before they actually join the server
        ServerConfigurationConnectionEvents.BEFORE_CONFIGURE.register(GreenhouseConfigEventPhases.CONFIG_SYNC_PHASE, (handler, server) -> {
            // only sync to clients that can receive the packet, and never in singleplayer
            if (!ServerConfigurationNetworking.canSend(handler, SyncGreenhouseConfigClientboundPacket.TYPE)
                    || server.isSingleplayer()) {

                return;
            }

            // Each packet is sent during configuration, before the player enters the play state.
            GreenhouseConfigImpl.createSyncPackets()
                    .forEach(packet -> ServerConfigurationNetworking.send(handler, packet));
        });

        // registries are known from server start until it stops
        ServerLifecycleEvents.SERVER_STARTED.register(server -> GreenhouseConfigImpl.populateRegistries(server.registryAccess()));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> GreenhouseConfigImpl.depopulateRegistries());
    }

    private static void registerPackets() {
        // The sync payload is registered for both configuration and play, so it can be sent at
        // join or later on. The query payload is only accepted from clients during play.
        PayloadTypeRegistry.clientboundConfiguration().register(SyncGreenhouseConfigClientboundPacket.TYPE,
                SyncGreenhouseConfigClientboundPacket.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SyncGreenhouseConfigClientboundPacket.TYPE,
                SyncGreenhouseConfigClientboundPacket.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(QueryGreenhouseConfigPacket.TYPE,
                QueryGreenhouseConfigPacket.STREAM_CODEC);

        // The query is handled for the player who sent it.
        ServerPlayNetworking.registerGlobalReceiver(QueryGreenhouseConfigPacket.TYPE,
                (payload, ctx) -> payload.handle(ctx.player()));
    }
}
