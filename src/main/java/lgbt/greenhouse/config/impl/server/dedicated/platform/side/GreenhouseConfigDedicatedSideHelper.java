/*
 * Supplies configs on a dedicated server. GreenhouseConfigSideHelper.load picks this provider when
 * the platform reports the DEDICATED side and its package matches the dedicated prefix.
 */
package lgbt.greenhouse.config.impl.server.dedicated.platform.side;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigHolder;
import lgbt.greenhouse.config.impl.GreenhouseConfigImpl;
import lgbt.greenhouse.config.impl.platform.side.GreenhouseConfigSideHelper;

import org.jetbrains.annotations.ApiStatus;

public class GreenhouseConfigDedicatedSideHelper implements GreenhouseConfigSideHelper<GreenhouseConfigDedicatedSideHelper> {
	
	@Override
	@ApiStatus.Internal
	public Class<? extends GreenhouseConfigSideHelper<GreenhouseConfigDedicatedSideHelper>> type() {
		return GreenhouseConfigDedicatedSideHelper.class;
	}
	
	/**
	 * Returns this instance, so the ServiceLoader provider and the helper are one object.
	 */
	@Override
	@ApiStatus.Internal
	public GreenhouseConfigSideHelper<GreenhouseConfigDedicatedSideHelper> get() {
		return this;
	}
	
	/**
	 * The local flag is never read, so both true and false return the local config.
	 */
	@Override
	public <Config> Config getConfig(GreenhouseConfigHolder<Config> configHolder, boolean local) {
		return GreenhouseConfigImpl.getLocalConfig(configHolder);
	}
}
