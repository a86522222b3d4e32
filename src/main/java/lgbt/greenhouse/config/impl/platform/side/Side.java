package lgbt.greenhouse.config.impl.platform.side;

/**
 * Side enum to simplify navigation within {@link GreenhouseConfigSideHelper}.
 */
public enum Side {
	
	/**
	 * Client implementation.
	 */
	CLIENT,
	
	/**
	 * Dedicated implementation.
	 */
	DEDICATED
}
