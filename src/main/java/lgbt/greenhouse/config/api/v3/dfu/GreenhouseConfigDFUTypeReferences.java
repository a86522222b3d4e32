package lgbt.greenhouse.config.api.v3.dfu;

import com.mojang.datafixers.DSL;

/**
 * Type references for Greenhouse config data; every fix in this library resolves CONFIG in both
 * its input and output schemas.
 */
public class GreenhouseConfigDFUTypeReferences {
	/**
	 * The root type reference for Greenhouse's config.
	 */
	public static final DSL.TypeReference CONFIG = () -> "Greenhouse Config";
}
