package lgbt.greenhouse.config.api.v3.dfu.builder.schema;

/**
 * A builder for a {@link Schema} representing a Greenhouse config.
 */
public interface GreenhouseConfigSchemaBuilder {

	/**
	 * Adds a new field to the current map/object level of this schema.
	 * Note that multiple usages of this method with the same {@code name} will result in the previous {@link TypeTemplateBuilder} set being replaced with the new one.
	 *
	 * @param name a valid config key.
	 * @param typeTemplate the type of data to add. See static members of {@link TypeTemplateBuilder} and its static creation methods for common cases such as map and list, and {@link #withoutField(String)} for removing a field.
	 */
	GreenhouseConfigSchemaBuilder withField(String name, TypeTemplateBuilder typeTemplate);

	/**
	 * Removes a field from the map/object level of this schema if it exists.
	 */
	GreenhouseConfigSchemaBuilder withoutField(String name);

	/**
	 * Disables recursion upon this schema.
	 */
	GreenhouseConfigSchemaBuilder nonRecursive();
}
