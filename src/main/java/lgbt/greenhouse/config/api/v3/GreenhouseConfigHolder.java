package lgbt.greenhouse.config.api.v3;

import lgbt.greenhouse.config.impl.GreenhouseConfigConstants;
import lgbt.greenhouse.config.impl.GreenhouseConfigImpl;
import lgbt.greenhouse.config.impl.config.GreenhouseConfigHolderImpl;
import lgbt.greenhouse.config.impl.config.builder.GreenhouseConfigHolderBuilderImpl;

/**
 * A declared config. Its value is read through the current side: on a client, values synced from
 * the server take precedence over the local ones.
 *
 * @param <C> the config record
 */
public interface GreenhouseConfigHolder<C> {
	String getModId();

	default C get() {
		return GreenhouseConfigConstants.getSideHelper().getConfig(this, false);
	}

	/**
	 * Reads the config file again: depopulation, load, population (when registries are known),
	 * then config-loaded listeners.
	 */
	default void reload() {
		GreenhouseConfigImpl.load(GreenhouseConfigImpl.resolveMergedConfigHolder(this));
	}

	/**
	 * Starts declaring a config saved as {@code <config dir>/<modId>.<lang extension>}; build()
	 * loads it.
	 */
	static <C> GreenhouseConfigHolderBuilderImpl<C> builder(Class<C> clazz, String modId, int schemaVersion) {
		return new GreenhouseConfigHolderBuilderImpl<>(clazz, modId, schemaVersion);
	}

	/**
	 * Starts declaring a sided config kept in the common config's file; its values are never synced.
	 */
	static <S> GreenhouseConfigHolderBuilderImpl<S> sidedBuilder(GreenhouseConfigHolder<?> commonConfig, Class<S> clazz, GreenhouseConfigSide side) {
		return new GreenhouseConfigHolderBuilderImpl<>(clazz, (GreenhouseConfigHolderImpl<?>) commonConfig, side);
	}
}
