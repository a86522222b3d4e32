package lgbt.greenhouse.config.impl.platform.side;

import java.util.ServiceLoader;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigHolder;
import lgbt.greenhouse.config.impl.GreenhouseConfigConstants;
import lgbt.greenhouse.config.impl.config.GreenhouseConfigHolderImpl;

import org.jetbrains.annotations.ApiStatus;

/**
 * Client/common helper for getting configs.
 */
public interface GreenhouseConfigSideHelper<S extends GreenhouseConfigSideHelper<S>> extends ServiceLoader.Provider<GreenhouseConfigSideHelper<S>> {
	
	/**
	 * Gets the server copy of a config by default, and the local copy if unable to do so.
	 * @param configHolder The config holder to get from.
	 * @return The config object of the specified class.
	 * @param <Config> The type of config.
	 */
	default <Config> Config getConfig(GreenhouseConfigHolderImpl<Config> configHolder) {
		// Passes local as false, so the server copy is preferred. Only GreenhouseConfigHolderImpl
		// holders reach this overload.
		return getConfig(configHolder, false);
	}
	
	/**
	 * Get the config.
	 * @param configHolder The config holder to get from.
	 * @param local If {@code true}, forces the local copy to be returned.
	 * @return The config object of the specified class.
	 * @param <Config> The type of config.
	 */
	<Config> Config getConfig(GreenhouseConfigHolder<Config> configHolder, boolean local);
	
	/**
	 * Chooses the provider whose package matches the current side. The first match wins, and no
	 * match throws IllegalStateException. The platform helper must already be loadable, because
	 * the side is read from it.
	 */
	@ApiStatus.Internal
	static GreenhouseConfigSideHelper<?> load() {
		final ServiceLoader<GreenhouseConfigSideHelper> loaders = ServiceLoader.load(GreenhouseConfigSideHelper.class, GreenhouseConfigSideHelper.class.getClassLoader());
		
		return loaders.stream()
				.filter(provider -> {
					// type() reads the class without instantiating it, so providers that do not
					// match are never constructed.
					String pkg = provider.type().getPackage().getName();
					
					return switch (GreenhouseConfigConstants.getPlatformHelper().getSide()) {
						case CLIENT -> pkg.startsWith(GreenhouseConfigConstants.CLIENT_PACKAGE);
						case DEDICATED -> pkg.startsWith(GreenhouseConfigConstants.DEDICATED_PACKAGE);
					};
				})
				.findFirst()
				.orElseThrow(() -> new IllegalStateException("No " + GreenhouseConfigSideHelper.class.getName() + " implementation found"))
				.get();
	}
}
