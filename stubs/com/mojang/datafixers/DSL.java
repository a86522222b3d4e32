// Stand-in for Mojang DataFixerUpper's DSL: written from this project's callers, not the real library.
package com.mojang.datafixers;

import com.mojang.datafixers.types.Type;
import com.mojang.datafixers.types.templates.TypeTemplate;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Builds descriptive types and type templates.
 */
public interface DSL {
	@FunctionalInterface
	interface TypeReference {
		String typeName();
	}

	/**
	 * In this stub a primitive type is only a name, unlike DataFixerUpper, whose types carry
	 * codecs that read data.
	 */
	static Type<Boolean> bool() {
		return new Type<>("bool", null);
	}

	static Type<Integer> intType() {
		return new Type<>("int", null);
	}

	static Type<Long> longType() {
		return new Type<>("long", null);
	}

	static Type<Byte> byteType() {
		return new Type<>("byte", null);
	}

	static Type<Short> shortType() {
		return new Type<>("short", null);
	}

	static Type<Float> floatType() {
		return new Type<>("float", null);
	}

	static Type<Double> doubleType() {
		return new Type<>("double", null);
	}

	static Type<String> string() {
		return new Type<>("string", null);
	}

	/**
	 * Here templates are just text, so these combinators build descriptions, not usable types.
	 */
	static TypeTemplate constType(Type<?> type) {
		return new TypeTemplate(type.toString());
	}

	static TypeTemplate optional(TypeTemplate element) {
		return new TypeTemplate("optional(" + element + ")");
	}

	static TypeTemplate list(TypeTemplate element) {
		return new TypeTemplate("list(" + element + ")");
	}

	static TypeTemplate or(TypeTemplate first, TypeTemplate second) {
		return new TypeTemplate("(" + first + " | " + second + ")");
	}

	static TypeTemplate field(String name, TypeTemplate type) {
		return new TypeTemplate(name + ": " + type);
	}

	/**
	 * Any keys, kept as they are.
	 */
	static TypeTemplate remainder() {
		return new TypeTemplate("{...}");
	}

	/**
	 * The given fields, with any other keys kept as they are.
	 */
	static TypeTemplate allWithRemainder(TypeTemplate first, TypeTemplate... rest) {
		return new TypeTemplate(Stream.concat(Stream.of(first), Stream.of(rest))
				.map(TypeTemplate::toString)
				.collect(Collectors.joining(", ", "{", ", ...}")));
	}

	/**
	 * Exactly the given fields.
	 */
	@Deprecated
	static TypeTemplate and(List<TypeTemplate> fields) {
		return new TypeTemplate(fields.stream()
				.map(TypeTemplate::toString)
				.collect(Collectors.joining(", ", "{", "}")));
	}
}
