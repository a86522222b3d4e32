// Stand-in for Mojang DataFixerUpper's Schema: written from this project's callers, not the real library.
package com.mojang.datafixers.schemas;

import com.mojang.datafixers.DSL;
import com.mojang.datafixers.types.Type;
import com.mojang.datafixers.types.templates.TypeTemplate;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

/**
 * The types of one data version. The constructor calls registerTypes, which subclasses override
 * to add or replace types after copying the parent's.
 */
public class Schema {
	private final Map<String, Type<?>> types = new HashMap<>();
	private final int versionKey;
	private final @Nullable Schema parent;

	public Schema(int versionKey, @Nullable Schema parent) {
		this.versionKey = versionKey;
		this.parent = parent;
		registerTypes(this, registerEntities(this), registerBlockEntities(this));
	}

	public void registerTypes(Schema schema, Map<String, Supplier<TypeTemplate>> entityTypes,
			Map<String, Supplier<TypeTemplate>> blockEntityTypes) {
		if (parent != null) {
			parent.registerTypes(schema, entityTypes, blockEntityTypes);
		}
	}

	public Map<String, Supplier<TypeTemplate>> registerEntities(Schema schema) {
		return parent == null ? new HashMap<>() : parent.registerEntities(schema);
	}

	public Map<String, Supplier<TypeTemplate>> registerBlockEntities(Schema schema) {
		return parent == null ? new HashMap<>() : parent.registerBlockEntities(schema);
	}

	/**
	 * Registers (or replaces) the type for a reference; the template is built right away.
	 */
	public void registerType(boolean recursive, DSL.TypeReference type, Supplier<TypeTemplate> template) {
		TypeTemplate built = template.get();
		types.put(type.typeName(), new Type<>(type.typeName(),
				recursive ? new TypeTemplate("recursive " + built) : built));
	}

	public Type<?> getType(DSL.TypeReference type) {
		Type<?> found = types.get(type.typeName());
		if (found == null) {
			throw new IllegalArgumentException("Unknown type '" + type.typeName() + "' in schema " + versionKey);
		}
		return found;
	}

	public int getVersionKey() {
		return versionKey;
	}

	public @Nullable Schema getParent() {
		return parent;
	}
}
