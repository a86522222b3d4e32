/*
 * Provides the JSONC format as a shared singleton, with all behavior inherited from the
 * Polyamory-based base class.
 */
package lgbt.greenhouse.config.api.v3.lang;

import lgbt.greenhouse.polyamory.lang.jsonc.api.dfu.JsonCOps;

public class GreenhouseConfigJsonCLang extends GreenhouseConfigPolyamoryLang {
	public static final GreenhouseConfigJsonCLang INSTANCE = new GreenhouseConfigJsonCLang();

	protected GreenhouseConfigJsonCLang() {
		super(JsonCOps.INSTANCE);
	}
}
