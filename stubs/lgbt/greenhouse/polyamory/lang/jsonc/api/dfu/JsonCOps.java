// Stand-in for the Polyamory library's JsonCOps: written from this project's callers, not the real library.
package lgbt.greenhouse.polyamory.lang.jsonc.api.dfu;

import lgbt.greenhouse.polyamory.dfu.api.PolyamoryOps;
import lgbt.greenhouse.polyamory.lang.jsonc.api.JsonCFormat;

/**
 * Ops over element trees that are read and written as JSONC.
 */
public final class JsonCOps extends PolyamoryOps<JsonCFormat, JsonCOps> {
    public static final JsonCOps INSTANCE = new JsonCOps();

    private JsonCOps() {
    }

    @Override
    public JsonCFormat getFormat() {
        return JsonCFormat.INSTANCE;
    }

    @Override
    public String toString() {
        return "JSONC";
    }
}
