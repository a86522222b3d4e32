package lgbt.greenhouse.config.api.v3.dfu.builder.schema;

/**
 * Extension of {@link TypeTemplateBuilder} for maps.
 */
public interface MapTypeTemplateBuilder extends TypeTemplateBuilder {

	/**
	 * Narrows the return type so map setup can chain without casts.
	 */
	MapTypeTemplateBuilder withField(String name, TypeTemplateBuilder typeTemplate);

	MapTypeTemplateBuilder withoutField(String name);
}
