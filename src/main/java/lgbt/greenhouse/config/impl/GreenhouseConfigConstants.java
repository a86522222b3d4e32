/*
 * Holds shared names, loggers and lazily loaded helpers for the config implementation. Loggers are
 * named under the mod name, with subsystem names joined by slashes. The platform and side helpers
 * are each loaded on first request and then cached in static fields for later calls.
 */
package lgbt.greenhouse.config.impl;

import lgbt.greenhouse.config.impl.platform.GreenhouseConfigPlatformHelper;
import lgbt.greenhouse.config.impl.platform.side.GreenhouseConfigSideHelper;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GreenhouseConfigConstants {
	public static final String MOD_ID = "greenhouse_config";
	public static final String MOD_NAME = "Greenhouse Config";

	public static final Logger LOG = LoggerFactory.getLogger(MOD_NAME);

	public static final Logger CONFIG_LOAD_LOG = getLogger("Config Loading");
	public static final Logger CONFIG_SAVE_LOG = getLogger("Config Saving");
	public static final Logger CONFIG_DATA_FIX_LOG = getLogger("Config Data Fixer");

	public static final String CLIENT_PACKAGE = "lgbt.greenhouse.config.impl.client";
	public static final String DEDICATED_PACKAGE = "lgbt.greenhouse.config.impl.server.dedicated";

	private static @Nullable GreenhouseConfigPlatformHelper helper;
	private static @Nullable GreenhouseConfigSideHelper<?> sideHelper;

	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}

	/**
	 * Builds the name from the mod name and the subsystems: getLogger("Config Loading") gives
	 * "Greenhouse Config/Config Loading", and with no arguments the name ends in a bare slash.
	 */
	public static Logger getLogger(String... subsystems) {
		return LoggerFactory.getLogger(MOD_NAME + '/' + String.join("/", subsystems));
	}

	/**
	 * Loads the helper only when the field is still null, then returns the same cached instance on
	 * every later call.
	 */
	public static GreenhouseConfigPlatformHelper getPlatformHelper() {
		if (helper == null) {
			helper = GreenhouseConfigPlatformHelper.load();
		}

		return helper;
	}

	/**
	 * Follows the same lazy pattern as the platform helper, with its own separate cache field.
	 */
	public static GreenhouseConfigSideHelper<?> getSideHelper() {
		if (sideHelper == null) {
			sideHelper = GreenhouseConfigSideHelper.load();
		}

		return sideHelper;
	}

}
