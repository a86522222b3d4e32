/*
 * Stores network data synced from the server per config holder and combines it with local data
 * when a config is read on the client. syncConfig puts a holder's network data into a shared
 * static map. getConfig resolves the holder to its merged holder, then reads local data and
 * network data, where getNetworkData prefers the synced map entry over GreenhouseConfigImpl's
 * value. clearSyncedConfigData empties the map, so later reads fall back again.
 */
package lgbt.greenhouse.config.impl.client;

import java.util.HashMap;
import java.util.Map;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigHolder;
import lgbt.greenhouse.config.impl.GreenhouseConfigConstants;
import lgbt.greenhouse.config.impl.GreenhouseConfigImpl;
import lgbt.greenhouse.config.impl.config.AbstractGreenhouseConfigHolderImpl;

import org.slf4j.Logger;

public class GreenhouseConfigClientImpl {
    /**
     * Keyed by holder identity as a HashMap; syncing the same holder again replaces its earlier
     * value.
     */
    private static final Map<GreenhouseConfigHolder<?>, Object> SYNCED_CONFIGS = new HashMap<>();
    public static final Logger LOG = GreenhouseConfigConstants.getLogger("Client");

    public static <NetworkData> void syncConfig(AbstractGreenhouseConfigHolderImpl<?, NetworkData, ?> holder, NetworkData networkData) {
        SYNCED_CONFIGS.put(holder, networkData);
    }

    public static <LocalData, NetworkData, Config> Config getConfig(GreenhouseConfigHolder<Config> holder, boolean local) {
        // A local read skips the synced entry and gives the client's own copy.
        if (local) return GreenhouseConfigImpl.getLocalConfig(holder);
        // Both lookups below use the resolved holder, so a synced entry is only found if it was
        // stored under that resolved holder.
        var resolvedHolder = GreenhouseConfigImpl.resolveMergedConfigHolder(holder);
        LocalData localData = GreenhouseConfigImpl.getLocalData(resolvedHolder);
        NetworkData networkData = getNetworkData(resolvedHolder);
        return GreenhouseConfigImpl.resolveConfig(resolvedHolder, holder, localData, networkData);
    }

    @SuppressWarnings("unchecked")
    public static <NetworkData> NetworkData getNetworkData(GreenhouseConfigHolder<?> holder) {
        // Checking containsKey rather than testing get for null means an entry stored with a null
        // value is returned as null instead of falling back.
        if (SYNCED_CONFIGS.containsKey(holder)) {
            return (NetworkData) SYNCED_CONFIGS.get(holder);
        }

        return GreenhouseConfigImpl.getNetworkData(holder);
    }

    /**
     * Removes all synced {@code NetworkData} values
     */
    public static void clearSyncedConfigData() {
        SYNCED_CONFIGS.clear();
    }
}
