package lgbt.greenhouse.config.api.v3;

/**
 * The side a config belongs to: common configs are shared with (and synced from) the server, sided
 * ones stay local and are saved beside their common config.
 */
public enum GreenhouseConfigSide {
	COMMON,
	CLIENT,
	SERVER
}
