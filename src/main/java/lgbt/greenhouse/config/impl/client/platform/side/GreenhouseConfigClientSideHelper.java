/*
 * Client implementation of the side helper that sends config reads to the client store. type()
 * reports this class and get() returns this same instance. getConfig forwards to
 * GreenhouseConfigClientImpl, so reads made through this helper see server-synced network data
 * where it exists, or the local copy when local is true.
 */
package lgbt.greenhouse.config.impl.client.platform.side;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigHolder;
import lgbt.greenhouse.config.impl.client.GreenhouseConfigClientImpl;
import lgbt.greenhouse.config.impl.platform.side.GreenhouseConfigSideHelper;

import org.jetbrains.annotations.ApiStatus;

public class GreenhouseConfigClientSideHelper implements GreenhouseConfigSideHelper<GreenhouseConfigClientSideHelper> {
    @Override
    @ApiStatus.Internal
    public Class<? extends GreenhouseConfigSideHelper<GreenhouseConfigClientSideHelper>> type() {
        return GreenhouseConfigClientSideHelper.class;
    }

    @Override
    @ApiStatus.Internal
    public GreenhouseConfigSideHelper<GreenhouseConfigClientSideHelper> get() {
        return this;
    }

    @Override
    public <Config> Config getConfig(GreenhouseConfigHolder<Config> configHolder, boolean local) {
        return GreenhouseConfigClientImpl.getConfig(configHolder, local);
    }
}
