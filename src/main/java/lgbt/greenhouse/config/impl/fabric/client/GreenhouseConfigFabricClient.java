package lgbt.greenhouse.config.impl.fabric.client;

import lgbt.greenhouse.config.api.v3.event.GreenhouseConfigEventPhases;
import lgbt.greenhouse.config.impl.GreenhouseConfigImpl;
import lgbt.greenhouse.config.impl.client.GreenhouseConfigClientImpl;
import lgbt.greenhouse.config.impl.client.network.GreenhouseConfigClientPacketHandlers;
import lgbt.greenhouse.config.impl.network.clientbound.SyncGreenhouseConfigClientboundPacket;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.Event;

/**
 * The client entrypoint: receives synced configs, and drops them on disconnect.
 */
public class GreenhouseConfigFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientConfigurationNetworking.registerGlobalReceiver(SyncGreenhouseConfigClientboundPacket.TYPE,
                (payload, context) -> GreenhouseConfigClientPacketHandlers.handleConfigSync(payload));
        // Values synced in configuration are bound at join; those synced in play, as they arrive.
        ClientPlayNetworking.registerGlobalReceiver(SyncGreenhouseConfigClientboundPacket.TYPE, (payload, context) -> {
            GreenhouseConfigClientPacketHandlers.handleConfigSync(payload);
            GreenhouseConfigImpl.populateRegistries(GreenhouseConfigImpl.getConfigHolder(payload.configName()));
        });

        // The registries of the joined server are known until disconnect.
        ClientPlayConnectionEvents.JOIN.register(handler -> GreenhouseConfigImpl.populateRegistries(handler.registryAccess()));
        // Cleanup runs after the default phase, so other listeners still see the synced configs.
        ClientPlayConnectionEvents.DISCONNECT.addPhaseOrdering(Event.DEFAULT_PHASE, GreenhouseConfigEventPhases.CONFIG_DISCONNECT_PHASE);
        ClientPlayConnectionEvents.DISCONNECT.register(GreenhouseConfigEventPhases.CONFIG_DISCONNECT_PHASE, handler -> {
            GreenhouseConfigClientImpl.clearSyncedConfigData();
            GreenhouseConfigImpl.depopulateRegistries();
        });
    }
}
