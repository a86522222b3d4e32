/*
 * Collects a config declaration and turns it into a loaded holder. A common builder defaults to
 * the JSON lang and its own data fixer. A sided builder takes its common config's mod id, schema
 * version, lang and a copy of its data fixer, so both write to one file. build() creates the
 * default value from the declared fields and the file and network codecs, plus automatic bind and
 * unbind listeners for Holder or HolderSet fields. It then loads the holder, merged with its
 * common config when sided, and returns the unmerged holder.
 */
package lgbt.greenhouse.config.impl.config.builder;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigHolder;
import lgbt.greenhouse.config.api.v3.GreenhouseConfigSide;
import lgbt.greenhouse.config.api.v3.dfu.builder.GreenhouseConfigDataFixerBuilder;
import lgbt.greenhouse.config.api.v3.event.GreenhouseConfigEventPhases;
import lgbt.greenhouse.config.api.v3.event.GreenhouseConfigEvents;
import lgbt.greenhouse.config.api.v3.lang.GreenhouseConfigJsonLang;
import lgbt.greenhouse.config.api.v3.lang.GreenhouseConfigLang;
import lgbt.greenhouse.config.api.v3.registry.LateHolder;
import lgbt.greenhouse.config.api.v3.registry.LateHolderSet;
import lgbt.greenhouse.config.impl.GreenhouseConfigImpl;
import lgbt.greenhouse.config.impl.codec.CommonFieldEntry;
import lgbt.greenhouse.config.impl.codec.ConfigRecordCodec;
import lgbt.greenhouse.config.impl.codec.network.ConfigRecordStreamCodec;
import lgbt.greenhouse.config.impl.config.GreenhouseConfigHolderImpl;
import lgbt.greenhouse.config.impl.config.GreenhouseMergedConfigHolder;
import lgbt.greenhouse.config.impl.dfu.builder.GreenhouseConfigDataFixerBuilderImpl;
import lgbt.greenhouse.config.impl.util.InvokerUtils;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Declares a config: its record class, mod id, schema version, lang, side, fields and data fixer.
 * build() creates the holder and loads it; a sided config is loaded merged with its common config.
 */
public class GreenhouseConfigHolderBuilderImpl<Config> {
    private final RecordBuilderData<Config> data;
    private final GreenhouseConfigSide side;
    /**
     * Null for a common config. Its presence makes build() load a merged holder and turns off
     * network fields.
     */
    private final @Nullable GreenhouseConfigHolderImpl<?> commonConfig;
    private final ConfigMapBuilderImpl<Config, Config> fields;
    /**
     * A sided builder gets a copy, so fixes added to it do not change the common config's fixer.
     */
    private final GreenhouseConfigDataFixerBuilderImpl dataFixer;
    /**
     * The only field not set once; lang() may replace it until build().
     */
    private GreenhouseConfigLang<?> lang;

    public GreenhouseConfigHolderBuilderImpl(Class<Config> clazz, String modId, int schemaVersion) {
        this(new RecordBuilderData<>(clazz, modId, schemaVersion), GreenhouseConfigSide.COMMON, null, GreenhouseConfigJsonLang.INSTANCE, new GreenhouseConfigDataFixerBuilderImpl(schemaVersion, modId));
    }

    /**
     * A sided config shares its common config's file, so it takes its mod id, version, lang and a
     * copy of its data fixer.
     */
    public GreenhouseConfigHolderBuilderImpl(Class<Config> clazz, GreenhouseConfigHolderImpl<?> commonConfig, GreenhouseConfigSide side) {
        this(new RecordBuilderData<>(clazz, commonConfig.getModId(), commonConfig.getSchemaVersion()), side, commonConfig, commonConfig.getConfigLang(), commonConfig.getBuilder().dataFixer.copy());
    }

    private GreenhouseConfigHolderBuilderImpl(RecordBuilderData<Config> data, GreenhouseConfigSide side, @Nullable GreenhouseConfigHolderImpl<?> commonConfig, GreenhouseConfigLang<?> lang, GreenhouseConfigDataFixerBuilderImpl dataFixer) {
        this.data = data;
        this.side = side;
        this.commonConfig = commonConfig;
        this.lang = lang;
        this.dataFixer = dataFixer;
        // Only a common config syncs values over the network.
        this.fields = new ConfigMapBuilderImpl<>(this, Function.identity(), commonConfig == null);
    }

    public GreenhouseConfigHolderBuilderImpl<Config> lang(GreenhouseConfigLang<?> lang) {
        this.lang = lang;
        return this;
    }

    public GreenhouseConfigHolderBuilderImpl<Config> fields(Consumer<ConfigMapBuilderImpl<Config, Config>> fields) {
        fields.accept(this.fields);
        return this;
    }

    public GreenhouseConfigHolderBuilderImpl<Config> dataFixer(Consumer<GreenhouseConfigDataFixerBuilder> dataFixer) {
        dataFixer.accept(this.dataFixer);
        return this;
    }

    public RecordBuilderData<Config> data() {
        return this.data;
    }

    public GreenhouseConfigHolderImpl<Config> build() {
        String modId = this.data.modId();
        // Fields are kept in declaration order, which must match the record's constructor
        // parameters.
        List<CommonFieldEntry<Config, Object>> entries = this.fields.getFields().values().stream().map(CommonFieldEntry::castForList).toList();
        // Builds a supplier of the record from each field's default. An invalid declaration fails
        // here, before any holder exists.
        Supplier<Config> defaultValue = InvokerUtils.createFromFieldsOrThrow(modId, this.data.clazz(), entries);
        var streamFields = this.fields.getStreamFields();
        // Registry values of the config are bound and unbound without the mod writing a listener.
        boolean hasRegistryValues = entries.stream().anyMatch(entry -> entry.defaultValue() instanceof Holder<?> || entry.defaultValue() instanceof HolderSet<?>);
        // Runs in the late population phase. Each Holder or HolderSet value of the current config
        // is bound against the given registries.
        Map<Identifier, List<GreenhouseConfigEvents.RegistryPopulationCallback<Config>>> population = !hasRegistryValues ? Map.of()
            : Map.of(GreenhouseConfigEventPhases.LATE_REGISTRY_POPULATION_PHASE, List.of((holder, registries) -> forEachValue(holder, entries, value -> {
                if (value instanceof Holder<?> registryHolder) LateHolder.populate(registryHolder, registries);
                if (value instanceof HolderSet<?> holderSet) LateHolderSet.populate(holderSet, registries);
            })));
        Map<Identifier, List<GreenhouseConfigEvents.RegistryDepopulationCallback<Config>>> depopulation = !hasRegistryValues ? Map.of()
            : Map.of(GreenhouseConfigEventPhases.LATE_REGISTRY_DEPOPULATION_PHASE, List.of(holder -> forEachValue(holder, entries, value -> {
                if (value instanceof Holder<?> registryHolder) LateHolder.depopulate(registryHolder);
                if (value instanceof HolderSet<?> holderSet) LateHolderSet.depopulate(holderSet);
            })));

        GreenhouseConfigHolderImpl<Config> holder = new GreenhouseConfigHolderImpl<>(
            this.data.clazz(),
            this.data.schemaVersion(),
            modId,
            this.lang,
            this.side,
            defaultValue,
            ConfigRecordCodec.fromFields(modId, defaultValue, this.fields.getFields()),
            streamFields.isEmpty() ? null : new ConfigRecordStreamCodec<>(modId, defaultValue, streamFields),
            this.dataFixer.getOrBuild(),
            this.dataFixer.getPreviousLangs(),
            this,
            population,
            depopulation
        );
        // Loading happens inside build(), so the file is read and written before the holder is
        // returned.
        GreenhouseConfigImpl.load(this.commonConfig == null ? holder : new GreenhouseMergedConfigHolder<>(this.commonConfig, holder));
        return holder;
    }

    private static <Config> void forEachValue(GreenhouseConfigHolder<Config> holder, List<CommonFieldEntry<Config, Object>> entries, Consumer<Object> action) {
        // Reads the config through get(), so the values handled are those the current side
        // returns.
        Config config = holder.get();
        entries.forEach(entry -> action.accept(entry.getter().apply(config)));
    }

    public record RecordBuilderData<Config>(Class<Config> clazz, String modId, int schemaVersion) {}
}
