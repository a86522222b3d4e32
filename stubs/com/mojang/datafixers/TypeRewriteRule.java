// Stand-in for Mojang DataFixerUpper's TypeRewriteRule: written from this project's callers, not the real library.
package com.mojang.datafixers;

import com.mojang.datafixers.types.Type;
import com.mojang.serialization.Dynamic;

import java.util.function.Function;

/**
 * A named rewrite of data of one type, read and written as a Dynamic.
 */
public final class TypeRewriteRule {
	private final String name;
	private final Type<?> inputType;
	private final Function<Dynamic<?>, Dynamic<?>> function;

	TypeRewriteRule(String name, Type<?> inputType, Function<Dynamic<?>, Dynamic<?>> function) {
		this.name = name;
		this.inputType = inputType;
		this.function = function;
	}

	boolean appliesTo(DSL.TypeReference type) {
		return inputType.name().equals(type.typeName());
	}

	Dynamic<?> apply(Dynamic<?> input) {
		return function.apply(input);
	}

	@Override
	public String toString() {
		return name;
	}
}
