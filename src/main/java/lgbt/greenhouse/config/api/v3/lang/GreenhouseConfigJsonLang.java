/*
 * Converts config values to and from plain JSON text. A Codec turns a value into a Gson
 * JsonElement through JsonOps, and Gson writes that tree out or parses it back.
 */
package lgbt.greenhouse.config.api.v3.lang;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.io.Reader;
import java.io.Writer;

import org.jspecify.annotations.Nullable;

/**
 * A class that handles processing of JsonElement.
 */
public class GreenhouseConfigJsonLang implements GreenhouseConfigLang<JsonElement> {
	public static final GreenhouseConfigJsonLang INSTANCE = new GreenhouseConfigJsonLang();

	/**
	 * Pretty printing writes indented, multi-line files.
	 */
	private static final Gson GSON = new Gson().newBuilder().setPrettyPrinting().create();

	protected GreenhouseConfigJsonLang() {
		// no-op
	}

	@Override
	public DynamicOps<JsonElement> getOps() {
		return JsonOps.INSTANCE;
	}

	@Override
	public String getFileExtension() {
		return "json";
	}

    @Override
	public <Config> DataResult<JsonElement> encode(Codec<Config> codec, Config value, @Nullable JsonElement read) {
        return codec.encodeStart(JsonOps.INSTANCE, value);
	}

    @Override
	public <Config> DataResult<Config> decode(Codec<Config> codec, JsonElement jsonElement) {
		// Codec failures come back as an error DataResult rather than an exception.
		return codec.parse(JsonOps.INSTANCE, jsonElement);
	}

	@Override
	public void write(Writer writer, JsonElement jsonElement) {
		GSON.toJson(jsonElement, writer);
	}

	@Override
	public JsonElement read(Reader reader) {
		// Malformed text makes Gson throw an unchecked exception instead of returning a result.
		return JsonParser.parseReader(reader);
	}
}
