// Stand-in for Mojang DataFixerUpper's TypeTemplate: written from this project's callers, not the real library.
package com.mojang.datafixers.types.templates;

/**
 * A plain descriptor of a data shape, e.g. {@code {a: int, b: list(string), ...}}.
 */
public final class TypeTemplate {
	private final String description;

	public TypeTemplate(String description) {
		this.description = description;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TypeTemplate other && description.equals(other.description);
	}

	@Override
	public int hashCode() {
		return description.hashCode();
	}

	@Override
	public String toString() {
		return description;
	}
}
