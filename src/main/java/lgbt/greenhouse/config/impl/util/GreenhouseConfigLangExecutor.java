package lgbt.greenhouse.config.impl.util;

import com.mojang.serialization.DataResult;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigHolder;
import lgbt.greenhouse.config.api.v3.lang.GreenhouseConfigLang;
import lgbt.greenhouse.config.impl.config.AbstractGreenhouseConfigHolderImpl;

/**
 * Executes decoding and encoding onto a config.
 * @param <Element> The target type between models and objects.
 * @see #decode(GreenhouseConfigHolder, File)
 * @see #encode(GreenhouseConfigHolder, Object, File)
 */
public class GreenhouseConfigLangExecutor<Element> {
	
	private final GreenhouseConfigLang<Element> lang;
	/**
	 * A single lock per executor serializes every read, write, decode and encode made through this
	 * instance. Other executor instances are not covered by it.
	 */
	private final Object lock = new Object();
	
	/**
	 * Constructor for this lang executor.
	 * @param lang The {@link GreenhouseConfigLang} meant for use.
	 * This lang serves as the method of conversions to and from its type mentioned earlier.
	 */
	public GreenhouseConfigLangExecutor(GreenhouseConfigLang<Element> lang) {
		this.lang = lang;
	}
	
	/**
	 * Decode a file onto a config object.
	 * @param <Config> The config class meant for use.
	 * @param config The {@link GreenhouseConfigHolder} for the config being manipulated.
	 * @param file The {@link File} for the config being manipulated.
	 * @return A {@link DataResult} for this action.
	 * <p>A {@link DataResult} is returned for decoding actions in order to localize whether something went wrong during operations.</p>
	 * @throws IOException If and when interacting with the supplied {@link File} goes wrong, an {@link IOException} can be thrown.
	 */
	public <Config> DataResult<Config> decode(GreenhouseConfigHolder<Config> config, File file) throws IOException {
		synchronized (this.lock) {
			AbstractGreenhouseConfigHolderImpl<?, ?, Config> c = cast(config);
			Element element;
			
			// A missing or unreadable file propagates as IOException here, unlike in encode.
			try (FileReader reader = new FileReader(file)) {
				element = this.readRaw(reader);
			}
			
			return this.lang.decode(c.getCodec(), element);
		}
	}
	
	/**
	 * Encode a config object into an element, using the file's existing contents if readable.
	 * @param <Config> The config class meant for use.
	 * @param config The {@link GreenhouseConfigHolder} for the config being manipulated.
	 * @param value The config object to encode.
	 * @param file The {@link File} for the config being manipulated.
	 * @return A {@link DataResult} for this action.
	 * <p>A {@link DataResult} is returned for encoding actions in order to localize whether something went wrong during operations.</p>
	 * @throws IllegalStateException If encoding fails.
	 * @throws IOException If and when interacting with the supplied {@link File} goes wrong, an {@link IOException} can be thrown.
	 */
	public <Config> DataResult<Element> encode(GreenhouseConfigHolder<Config> config, Config value, File file) throws IllegalStateException, IOException {
		synchronized (this.lock) {
			AbstractGreenhouseConfigHolderImpl<?, ?, Config> c = cast(config);
			Element element;
			
			// Any failure reading the existing contents, including a missing file or a parse
			// error, is swallowed. Encoding then proceeds with null.
			try (FileReader reader = new FileReader(file)) {
				element = this.readRaw(reader);
			} catch (Exception ignored) {
				element = null;
			}
			
			// The lang receives the previous element, or null when none could be read.
			return this.lang.encode(c.getCodec(), value, element);
		}
	}
	
	/**
	 * Read an element from an already existing file.
	 * @param file The {@link File} being read from.
	 * @return The read {@link Element}.
	 * @throws IOException If anything goes wrong with reading the file.
	 */
	public Element read(File file) throws IOException {
		synchronized (this.lock) {
			try (FileReader reader = new FileReader(file)) {
				return this.readRaw(reader);
			}
		}
	}
	
	/**
	 * Write an element to a file.
	 * @param file The {@link File} being written to.
	 * @param element The {@link Element} being written to file.
	 * @throws IOException If anything goes wrong while writing the file.
	 */
	public void write(File file, Element element) throws IOException {
		synchronized (this.lock) {
			// FileWriter truncates the file on open. If lang.write fails, the file is left empty
			// or partly written.
			try (FileWriter writer = new FileWriter(file)) {
				this.lang.write(writer, element);
			}
		}
	}
	
	/**
	 * Both {@link #decode(GreenhouseConfigHolder, File)} and {@link #encode(GreenhouseConfigHolder, Object, File)} use the same initial method for reading from the file.
	 * Both method should have different methods for how they proceed from here.
	 * @param reader The reader that was used to fetch the file's contents.
	 * @return The read {@link Element}.
	 */
	private Element readRaw(Reader reader) throws IOException {
		return this.lang.read(reader);
	}
	
	/**
	 * Unchecked cast. A holder that does not extend AbstractGreenhouseConfigHolderImpl throws
	 * ClassCastException here, before any file is opened.
	 */
	@SuppressWarnings("unchecked")
	private <Config> AbstractGreenhouseConfigHolderImpl<?, ?, Config> cast(GreenhouseConfigHolder<Config> config) {
		return (AbstractGreenhouseConfigHolderImpl<?, ?, Config>) config;
	}
}
