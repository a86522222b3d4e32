package lgbt.greenhouse.config.impl.dfu.builder;

import com.mojang.datafixers.DataFixer;
import com.mojang.datafixers.DataFixerBuilder;
import com.mojang.datafixers.schemas.Schema;

import it.unimi.dsi.fastutil.ints.Int2ObjectAVLTreeMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectSortedMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectSortedMaps;
import it.unimi.dsi.fastutil.ints.IntIntPair;
import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import lgbt.greenhouse.config.api.v3.dfu.builder.DataFixerBuilderFunctions;
import lgbt.greenhouse.config.api.v3.dfu.builder.GreenhouseConfigDataFixerBuilder;
import lgbt.greenhouse.config.api.v3.lang.GreenhouseConfigLang;
import lgbt.greenhouse.config.impl.GreenhouseConfigConstants;
import lgbt.greenhouse.config.impl.dfu.builder.schema.GreenhouseConfigSchemaBuilderImpl;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.Nullable;

/**
 * Collects schemas and fix callbacks for one config, keyed by a pair of version and sub-version,
 * and turns them into a single DataFixer on first use. withSchema and withSchemaAndFixes choose
 * the sub-version. getOrBuild registers every schema with a DataFixerBuilder, then adds each fix
 * against the schema stored under the same pair, and caches the result unless direct supplied a
 * fixer first. Earlier language definitions are kept by version alongside.
 */
public class GreenhouseConfigDataFixerBuilderImpl implements GreenhouseConfigDataFixerBuilder {
    private final int dataVersion;
    private final String modId;

    /**
     * Keys are (version, sub-version). Every key in fixes also has a schema here, since fixes are
     * only added together with their schema.
     */
    private final Object2ObjectMap<IntIntPair, GreenhouseConfigSchemaBuilderImpl> schemas = new Object2ObjectArrayMap<>();
    private final Object2ObjectMap<IntIntPair, DataFixerBuilderFunctions.FixCallback> fixes = new Object2ObjectArrayMap<>();
    private final Int2ObjectSortedMap<GreenhouseConfigLang<?>> previousLangs = new Int2ObjectAVLTreeMap<>();

    private @Nullable DataFixer built = null;

    public GreenhouseConfigDataFixerBuilderImpl(int dataVersion, String modId) {
        this.dataVersion = dataVersion;
        this.modId = modId;
    }

    @Override
    public GreenhouseConfigDataFixerBuilderImpl withSchema(int versionKey, DataFixerBuilderFunctions.SchemaCallback schemaConsumers) {

        // Reuses the highest sub-version already stored for this version, or 0, so the call
        // replaces that schema instead of adding one: with (5,0) and (5,1) stored, the new builder
        // goes to (5,1).
        var pair = IntIntPair.of(
                versionKey,
                this.schemas.keySet().stream()
                        .filter(intIntPair -> intIntPair.firstInt() == versionKey)
                        .mapToInt(IntIntPair::secondInt)
                        .max()
                        .orElse(0)
        );

        var builder = new GreenhouseConfigSchemaBuilderImpl();
        schemaConsumers.modifyBuilder(builder);
        this.schemas.put(pair, builder);

        return this;
    }

    @Override
    public GreenhouseConfigDataFixerBuilderImpl withSchemaAndFixes(int versionKey, DataFixerBuilderFunctions fixFunction, DataFixerBuilderFunctions... otherFixFunctions) {

        // Starts one past the highest sub-version stored for this version, or at 0: with (5,0) and
        // (5,1) stored, three functions land at (5,2), (5,3) and (5,4).
        var index = this.schemas.keySet().stream()
                .filter(intIntPair -> intIntPair.firstInt() == versionKey)
                .mapToInt(value -> value.secondInt() + 1)
                .max()
                .orElse(0);

        var pair = IntIntPair.of(versionKey, index);
        var builder = new GreenhouseConfigSchemaBuilderImpl();
        fixFunction.schemaConsumer().modifyBuilder(builder);
        this.schemas.put(pair, builder);
        this.fixes.put(pair, fixFunction.fixFunction());

        index++;
        for (final var function : otherFixFunctions) {
            pair = IntIntPair.of(versionKey, index);
            builder = new GreenhouseConfigSchemaBuilderImpl();
            function.schemaConsumer().modifyBuilder(builder);
            this.schemas.put(pair, builder);
            this.fixes.put(pair, function.fixFunction());
            index++;
        }

        return this;
    }

    @Override
    public GreenhouseConfigDataFixerBuilderImpl withPreviousLang(int latestVersionKey, GreenhouseConfigLang<?> configLang) {
        this.previousLangs.put(latestVersionKey, configLang);
        return this;
    }

    @Override
    public GreenhouseConfigDataFixerBuilder direct(final DataFixer fixer) {
        // Once this is set, getOrBuild returns this fixer and ignores the stored schemas and
        // fixes.
        this.built = fixer;

        return this;
    }

    @ApiStatus.Internal
    public @Nullable DataFixer getOrBuild() {
        if (this.built == null) {
            // With no fixes there is no fixer. Null is returned without caching, so a later call
            // made after fixes are added still builds one.
            if (this.fixes.isEmpty()) {
                return null;
            }

            var overflowingVersionCount = 0;

            var builder = new DataFixerBuilder(this.dataVersion);
            var schemas = new Object2ObjectArrayMap<IntIntPair, Schema>();

            for (var schema : this.schemas.entrySet()) {
                // Only the sub-version 0 schema of each too-high version is counted, so such a
                // version adds one however many sub-versions it has.
                overflowingVersionCount += (schema.getKey().secondInt() == 0 && schema.getKey().firstInt() > this.dataVersion) ? 1 : 0;

                var schemaValue = schema.getValue();
                schemas.put(schema.getKey(), builder.addSchema(
                        schema.getKey().firstInt(),
                        schema.getKey().secondInt(),
                        schemaValue.build()
                ));
            }

            for (var fix : this.fixes.entrySet()) {
                overflowingVersionCount += (fix.getKey().firstInt() > this.dataVersion) ? 1 : 0;

                // Each fix is created from the Schema registered under its own pair, which the
                // loop above filled.
                builder.addFixer(fix.getValue().create(schemas.get(fix.getKey())));
            }

            // Warn about out-of-bounds data versions.
            if (overflowingVersionCount > 0) {
                GreenhouseConfigConstants.CONFIG_DATA_FIX_LOG.warn(
                        "Config '{}' added {} and/or {} with schema versions larger than the data version of the config {}. These will be discarded.",
                        this.modId,
                        (overflowingVersionCount > 1 ? "multiple schemas" : "a schema"),
                        (overflowingVersionCount > 1 ? "multiple data fixers" : "a data fixer"),
                        this.dataVersion
                );
            }

            // The fixer is cached so later calls return the same one without rebuilding.
            this.built = builder.build().fixer();
        }

        return this.built;
    }

    public Int2ObjectSortedMap<GreenhouseConfigLang<?>> getPreviousLangs() {
        // Returns a read-only view rather than the live map.
        if (this.previousLangs.isEmpty()) {
            return Int2ObjectSortedMaps.emptyMap();
        }
        return Int2ObjectSortedMaps.unmodifiable(this.previousLangs);
    }

    public GreenhouseConfigDataFixerBuilderImpl copy() {
        GreenhouseConfigDataFixerBuilderImpl copied = new GreenhouseConfigDataFixerBuilderImpl(this.dataVersion, this.modId);
        // Schema builders are copied one by one, while fix callbacks and langs are shared by
        // reference. The built fixer is not carried over, so the copy builds its own.
        this.schemas.forEach((versionKey, schemaBuilder) -> copied.schemas.put(versionKey, schemaBuilder.copy()));
        copied.fixes.putAll(this.fixes);
        copied.previousLangs.putAll(this.previousLangs);
        return copied;
    }
}
