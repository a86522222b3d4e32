/*
 * Applies a config sync packet from the server by storing its payload as the synced network data
 * for the holder named in the packet.
 */
package lgbt.greenhouse.config.impl.client.network;

import lgbt.greenhouse.config.impl.GreenhouseConfigImpl;
import lgbt.greenhouse.config.impl.client.GreenhouseConfigClientImpl;
import lgbt.greenhouse.config.impl.config.AbstractGreenhouseConfigHolderImpl;
import lgbt.greenhouse.config.impl.network.clientbound.SyncGreenhouseConfigClientboundPacket;

public class GreenhouseConfigClientPacketHandlers {
    public static void handleConfigSync(SyncGreenhouseConfigClientboundPacket packet) {
        // A packet without a config payload changes nothing, so earlier synced data or the
        // fallback stays in effect.
        if (packet.config() == null) return;
        AbstractGreenhouseConfigHolderImpl<?, Object, ?> configHolder = GreenhouseConfigImpl.getConfigHolder(packet.configName());
        GreenhouseConfigClientImpl.syncConfig(configHolder, packet.config());
    }
}
