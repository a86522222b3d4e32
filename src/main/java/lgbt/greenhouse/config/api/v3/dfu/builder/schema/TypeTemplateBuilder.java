package lgbt.greenhouse.config.api.v3.dfu.builder.schema;

import com.mojang.datafixers.DSL;
import com.mojang.datafixers.types.templates.TypeTemplate;

import java.util.function.Consumer;

import lgbt.greenhouse.config.impl.dfu.builder.schema.MapTypeTemplateBuilderImpl;

/**
 * A builder designed to make constructing a {@link TypeTemplate} easier.
 */
public interface TypeTemplateBuilder {

	/**
	 * Each constant calls DSL.constType again on every build() call.
	 */
	TypeTemplateBuilder BOOL = () -> DSL.constType(DSL.bool());
	TypeTemplateBuilder INT = () -> DSL.constType(DSL.intType());
	TypeTemplateBuilder LONG = () -> DSL.constType(DSL.longType());
	TypeTemplateBuilder BYTE = () -> DSL.constType(DSL.byteType());
	TypeTemplateBuilder SHORT = () -> DSL.constType(DSL.shortType());
	TypeTemplateBuilder FLOAT = () -> DSL.constType(DSL.floatType());
	TypeTemplateBuilder DOUBLE = () -> DSL.constType(DSL.doubleType());
	TypeTemplateBuilder STRING = () -> DSL.constType(DSL.string());

	TypeTemplate build();

	/**
	 * Creates a new {@link TypeTemplateBuilder} representing an optional value.
	 *
	 * @see DSL#optional(TypeTemplate)
	 */
	static TypeTemplateBuilder optional(TypeTemplateBuilder toOptional) {
		// The wrapped builder is only built when this builder's build() runs.
		return () -> DSL.optional(toOptional.build());
	}

	/**
	 * Creates a new {@link TypeTemplateBuilder} representing a list of values.
	 *
	 * @see DSL#list(TypeTemplate)
	 */
	static TypeTemplateBuilder list(TypeTemplateBuilder toWrapInList) {
		return () -> DSL.list(toWrapInList.build());
	}

	/**
	 * Creates a new {@link TypeTemplateBuilder} representing a list or an inline value.
	 *
	 * @see #list(TypeTemplateBuilder)
	 */
	static TypeTemplateBuilder listOrInline(TypeTemplateBuilder toWrapInList) {
		// The inline form is the first alternative and the list form the second; both wrap the
		// same element type.
		return either(toWrapInList, list(toWrapInList));
	}

	/**
	 * Creates a new {@link TypeTemplateBuilder} representing one of two values.
	 *
	 * @see DSL#or(TypeTemplate, TypeTemplate)
	 */
	static TypeTemplateBuilder either(TypeTemplateBuilder typeOne, TypeTemplateBuilder typeTwo) {
		// Both sides are built lazily, each time build() runs.
		return () -> DSL.or(typeOne.build(), typeTwo.build());
	}

	/**
	 * Creates a new map builder with the consumer used to add properties.
	 */
	static TypeTemplateBuilder map(Consumer<MapTypeTemplateBuilder> setupMap) {
		// The setup consumer runs immediately, during map(), not later when build() is called.
		MapTypeTemplateBuilderImpl builder = new MapTypeTemplateBuilderImpl();
		setupMap.accept(builder);
		return builder;
	}
}
