package lgbt.greenhouse.config.impl.platform;

/**
 * Platform enum to simplify navigation within {@link GreenhouseConfigPlatformHelper}.
 */
public enum Platform {
	
	/**
	 * Fabric implementation.
	 */
	FABRIC,
	
	/**
	 * NeoForge implementation.
	 */
	NEOFORGE
}
