package lgbt.greenhouse.config.api.v3.dfu.builder;

import com.mojang.datafixers.DataFix;
import com.mojang.datafixers.schemas.Schema;

import lgbt.greenhouse.config.api.v3.dfu.builder.schema.GreenhouseConfigSchemaBuilder;

/**
 * Functions detailing changes made to a config at a specific point.
 *
 * @param schemaConsumer the function to use to add a new schema in the config and/or modify a schema already added.
 * @param fixFunction the function to create a new {@link DataFix} for this particular version.
 */
public record DataFixerBuilderFunctions(DataFixerBuilderFunctions.SchemaCallback schemaConsumer, DataFixerBuilderFunctions.FixCallback fixFunction) {

	/**
	 * Creates a new instance with a {@link DataFixerBuilderFunctions.SchemaCallback} that does nothing.
	 */
	public static DataFixerBuilderFunctions sameSchema(DataFixerBuilderFunctions.FixCallback fixCallback) {
		// The schema callback ignores the builder, so only the fix function carries this version's
		// changes.
		return create(schemaBuilder -> {}, fixCallback);
	}

	public static DataFixerBuilderFunctions create(DataFixerBuilderFunctions.SchemaCallback schemaCallback, DataFixerBuilderFunctions.FixCallback fixCallback) {
		return new DataFixerBuilderFunctions(schemaCallback, fixCallback);
	}

	/**
	 * Performs actions upon a provided {@link GreenhouseConfigSchemaBuilder} that intend to change the schema as specified by the parent {@link DataFixerBuilderFunctions}.
	 */
	@FunctionalInterface
	public interface SchemaCallback {
		/**
		 * Called with the builder for this version; anything added or removed here shapes that
		 * version's schema.
		 */
		void modifyBuilder(GreenhouseConfigSchemaBuilder schemaBuilder);
	}

	/**
	 * Creates a new {@link DataFix} to update config values to account for changes made in this version.
	 */
	@FunctionalInterface
	public interface FixCallback {
		/**
		 * newSchema is the schema the fix converts into; the fixes in this library pass it on as
		 * their DataFix output schema.
		 */
		DataFix create(Schema newSchema);
	}
}
