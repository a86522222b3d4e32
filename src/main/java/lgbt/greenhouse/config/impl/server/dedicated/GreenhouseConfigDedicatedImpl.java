/*
 * Holds the logger shared by dedicated-server code, named "Dedicated Server" through the common
 * constants.
 */
package lgbt.greenhouse.config.impl.server.dedicated;

import lgbt.greenhouse.config.impl.GreenhouseConfigConstants;

import org.slf4j.Logger;

public class GreenhouseConfigDedicatedImpl {
	
	public static final Logger LOG = GreenhouseConfigConstants.getLogger("Dedicated Server");
}
