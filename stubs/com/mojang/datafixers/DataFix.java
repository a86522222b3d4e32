// Stand-in for Mojang DataFixerUpper's DataFix: written from this project's callers, not the real library.
package com.mojang.datafixers;

import com.mojang.datafixers.schemas.Schema;
import com.mojang.datafixers.types.Type;
import com.mojang.serialization.Dynamic;

import java.util.function.Function;

import org.jspecify.annotations.Nullable;

/**
 * One upgrade step into its output schema, from that schema's parent.
 */
public abstract class DataFix {
	private final Schema outputSchema;
	private final boolean changesType;
	private @Nullable TypeRewriteRule rule;

	public DataFix(Schema outputSchema, boolean changesType) {
		this.outputSchema = outputSchema;
		this.changesType = changesType;
	}

	public Schema getInputSchema() {
		return outputSchema.getParent();
	}

	public Schema getOutputSchema() {
		return outputSchema;
	}

	protected abstract TypeRewriteRule makeRule();

	/**
	 * A rule that rewrites data of {@code inputType} with {@code function}; the output type only
	 * names the result.
	 */
	protected TypeRewriteRule writeFixAndRead(String name, Type<?> inputType, Type<?> outputType,
			Function<Dynamic<?>, Dynamic<?>> function) {
		return new TypeRewriteRule(name + (changesType ? " (" + inputType.name() + " -> " + outputType.name() + ")" : ""),
				inputType, function);
	}

	TypeRewriteRule getRule() {
		if (rule == null) {
			rule = makeRule();
		}
		return rule;
	}
}
