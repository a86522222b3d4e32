// Stand-in for Mojang DataFixerUpper's DataFixer: written from this project's callers, not the real library.
package com.mojang.datafixers;

import com.mojang.serialization.Dynamic;

public interface DataFixer {
	/**
	 * Applies, in (version, subversion) order, every fix for {@code type} whose version v has
	 * {@code version < v <= newVersion}.
	 */
	<T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion);
}
