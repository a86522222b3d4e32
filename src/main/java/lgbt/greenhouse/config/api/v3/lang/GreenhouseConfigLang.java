package lgbt.greenhouse.config.api.v3.lang;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.jspecify.annotations.Nullable;

/**
 * A representation of a serialization format for Greenhouse Config.
 *
 * @param <Element> the base serialized result type
 */
public interface GreenhouseConfigLang<Element> {

    /**
     * Ops must match the Element type returned by read and accepted by write.
     */
    DynamicOps<Element> getOps();

    /**
     * Given without a leading dot, as in "json".
     */
    String getFileExtension();

    <Config> DataResult<Element> encode(Codec<Config> codec, Config value, @Nullable Element read);

    <Config> DataResult<Config> decode(Codec<Config> codec, Element element);

	/**
	 * write and read handle only text. A save calls encode and then write; a load calls read and
	 * then decode.
	 */
	void write(Writer writer, Element element) throws IOException;

	Element read(Reader reader) throws IOException;
}
