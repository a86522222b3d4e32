package lgbt.greenhouse.config.api.v3.dfu.builder;

import com.mojang.datafixers.DataFixer;

import lgbt.greenhouse.config.api.v3.lang.GreenhouseConfigLang;

/**
 * A builder for {@link GreenhouseConfigDataFixer}s.
 */
public interface GreenhouseConfigDataFixerBuilder {

	/**
	 * Creates a new data fixer entry corresponding to the config version corresponding to a previous added entry.
	 * Some methods in {@link GreenhouseConfigDataFixerBuilder} flow-chain into this method so if this version is added directly after another, this is not necessary.
	 *
	 * @param version the version of the config.
	 * @param schemaCallback the consumer to modify this version's schema.
	 */
	GreenhouseConfigDataFixerBuilder withSchema(int version, DataFixerBuilderFunctions.SchemaCallback schemaCallback);

	/**
	 * Creates a new data fixer entry corresponding to the config version corresponding to a previous added entry.
	 * Some methods in {@link GreenhouseConfigDataFixerBuilder} flow-chain into this method so if this version is added directly after another, this is not necessary.
	 *
	 * @param schemaAndFix the {@link DataFixerBuilderFunctions} corresponding to the overall schema of this version's config and the {@link DataFix} to apply to the above config.
	 * @param extraFixes extra fixes that will happen after the first fix.
	 */
	GreenhouseConfigDataFixerBuilder withSchemaAndFixes(int version, DataFixerBuilderFunctions schemaAndFix, DataFixerBuilderFunctions... extraFixes);

	/**
	 * Creates a new data fixer entry corresponding to the config version corresponding to a previous added entry.
	 * Some methods in {@link GreenhouseConfigDataFixerBuilder} flow-chain into this method so if this version is added directly after another, this is not necessary.
	 * All values from the older config will be directly fed to the new lang provided here.
	 * Note that if the lang used previously differs heavily from the one in this entry, most values might be lost since most values will be interpreted with the new lang.
	 *
	 * @param version the version of the config.
	 * @param lang the {@link GreenhouseConfigLang} used before this version. If this lang is the same as the one used in this new entry, using {@link #withSchemaAndFixes(int, DataFixerBuilderFunctions, DataFixerBuilderFunctions...)} is preferred.
	 */
	GreenhouseConfigDataFixerBuilder withPreviousLang(int version, GreenhouseConfigLang<?> lang);

	/**
	 * Creates a generic {@link GreenhouseConfigDataFixer} using the provided {@link DataFixer}.
	 * This means all values read and saved by the config on disk will use the same underlying {@link DataFixer} - regardless of the method used in this builder.
	 */
	GreenhouseConfigDataFixerBuilder direct(DataFixer dataFixer);
}
