/*
 * Serializes configs through a Polyamory format so that comments in a file survive being
 * rewritten. Each Codec is wrapped once in a cached PolyamoryCommentedConfigCodec whose values
 * pair a config with its comments. Decoding drops the comments. Encoding reparses the previously
 * read element to recover them and swaps in the new value.
 */
package lgbt.greenhouse.config.api.v3.lang;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lgbt.greenhouse.config.impl.codec.PolyamoryCommentedConfigCodec;
import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.PolyamoryFormat;
import lgbt.greenhouse.polyamory.dfu.api.PolyamoryOps;
import lgbt.greenhouse.polyamory.dfu.api.codec.CommentedValue;
import lgbt.greenhouse.polyamory.dfu.impl.CommentedValueWithoutInternal;

import org.jspecify.annotations.Nullable;

/**
 * A class that handles serialization for Polyamory. This provides an avenue to support
 * "commented" config formats like JSONC.
 */
public abstract class GreenhouseConfigPolyamoryLang implements GreenhouseConfigLang<PolyamoryElement<?>> {

	/**
	 * Keyed by the caller's Codec, so repeated loads and saves reuse one wrapper.
	 */
	private final Map<Codec<?>, PolyamoryCommentedConfigCodec<?>> codecToCommentedCodec = new HashMap<>();
	private final PolyamoryOps<?, ?> ops;

	protected GreenhouseConfigPolyamoryLang(PolyamoryOps<?, ?> ops) {
        this.ops = ops;
    }


	@Override
	public DynamicOps<PolyamoryElement<?>> getOps() {
		return this.ops;
	}

	protected PolyamoryFormat<?, ?> getFormat() {
		return this.ops.getFormat();
	}

	@Override
	public String getFileExtension() {
		return this.ops.getFormat().fileExtension();
	}

    @Override
    public <Config> DataResult<Config> decode(Codec<Config> codec, PolyamoryElement<?> polyamoryElement) {
        // The cast holds because each entry is built from its own key codec.
        PolyamoryCommentedConfigCodec<Config> commentedCodec =
				(PolyamoryCommentedConfigCodec<Config>)codecToCommentedCodec.computeIfAbsent(codec, PolyamoryCommentedConfigCodec::new);
		// An error result passes through map unchanged.
		return commentedCodec.parse(this.ops, polyamoryElement).map(CommentedValue::value);
    }

    @Override
    public <Config> DataResult<PolyamoryElement<?>> encode(Codec<Config> codec, Config value, @Nullable PolyamoryElement<?> read) {
		PolyamoryCommentedConfigCodec<Config> commentedCodec =
				(PolyamoryCommentedConfigCodec<Config>)codecToCommentedCodec.computeIfAbsent(codec, PolyamoryCommentedConfigCodec::new);
		// With no earlier element, the value is written with an empty comment list.
		if (read == null) {
			return commentedCodec.encodeStart(this.ops, new CommentedValueWithoutInternal(Collections.emptyList(), value));
		}
		// The old element is parsed only to recover its comments; its decoded value is replaced
		// below.
		DataResult<CommentedValue<Config>> commentRef = commentedCodec.parse(this.ops, read);
		// If parse fails to retrieve attached comments, simply make this an unannotated file
		if (!commentRef.hasResultOrPartial()) {
			return commentedCodec.encodeStart(this.ops, new CommentedValueWithoutInternal(Collections.emptyList(), value));
		}
		// A partial result is accepted, so comments survive even if some old entries failed to
		// decode.
		return commentedCodec.encodeStart(this.ops, commentRef.getPartialOrThrow().copyReplacingValue(value));
	}

	@Override
	public void write(Writer writer, PolyamoryElement<?> element) throws IOException {
		this.ops.getFormat().write(writer, element);
	}

	@Override
	public PolyamoryElement<?> read(Reader reader) throws IOException {
		return this.ops.getFormat().read(reader);
	}
}
