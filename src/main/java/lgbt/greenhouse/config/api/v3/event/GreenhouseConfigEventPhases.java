package lgbt.greenhouse.config.api.v3.event;

import lgbt.greenhouse.config.impl.GreenhouseConfigConstants;

import net.minecraft.resources.Identifier;

/**
 * Phase identifiers for the config events. DEFAULT is built in the "yumi" namespace rather than
 * through GreenhouseConfigConstants.id. The registration methods name it as the phase that a call
 * without an explicit phase uses.
 */
public class GreenhouseConfigEventPhases {
	/**
	 * The default phase.
	 */
	public static final Identifier DEFAULT = Identifier.fromNamespaceAndPath("yumi", "default");
	/**
	 * The phase for populating registries with config entries residing in this phase immediately after
	 * config is loaded or reloaded.
	 */
	public static final Identifier LATE_REGISTRY_POPULATION_PHASE = GreenhouseConfigConstants.id("late_registry_population");
	/**
	 * The phase for unpopulating registries with config entries residing in this phase immediately
	 * before config is saved or reloaded.
	 */
	public static final Identifier LATE_REGISTRY_DEPOPULATION_PHASE = GreenhouseConfigConstants.id("late_registry_depopulation");
	/**
	 * The phase directly before config saving; after depopulation but before any other actions.
	 */
	public static final Identifier CONFIG_SAVE_PHASE = GreenhouseConfigConstants.id("config_save");
	/**
	 * The phase residing directly after config loading; after registry population but before any other actions.
	 */
	public static final Identifier CONFIG_REGISTRIES_PHASE = GreenhouseConfigConstants.id("config_registries");
	/**
	 * The phase for performing any additional synchronization with config sources.
	 */
	public static final Identifier CONFIG_SYNC_PHASE = GreenhouseConfigConstants.id("config_sync");
	/**
	 * The phase for config cleanup on disconnection of a client.
	 */
	public static final Identifier CONFIG_DISCONNECT_PHASE = GreenhouseConfigConstants.id("config_disconnect");
}
