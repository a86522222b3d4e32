// Stand-in for Mojang DataFixerUpper's Type: written from this project's callers, not the real library.
package com.mojang.datafixers.types;

import com.mojang.datafixers.types.templates.TypeTemplate;

import org.jspecify.annotations.Nullable;

/**
 * A plain descriptor: a name (a primitive's name, or the type reference a schema registered it
 * under) and, for schema types, the template it was built from.
 */
public final class Type<A> {
	private final String name;
	private final @Nullable TypeTemplate template;

	public Type(String name, @Nullable TypeTemplate template) {
		this.name = name;
		this.template = template;
	}

	public String name() {
		return name;
	}

	@Override
	public String toString() {
		return template == null ? name : name + " = " + template;
	}
}
