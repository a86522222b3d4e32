/*
 * Keeps every declared config in static state: holders by mod id, the merged holder of each common
 * and sided pair, the loaded value of each holder, the holder being read and the known registries.
 * load() runs in a fixed order: depopulation (on a reload), registration, reading the file,
 * registry population (only once registries are known), then the config-loaded listeners. For a
 * merged holder each event reaches the merged holder and both of its parts. read() starts from the
 * defaults and decodes the current or a previous lang's file, upgrading it by schema version when
 * needed. It then writes the result back, keeping keys it does not know.
 * populateRegistries(RegistryAccess) and depopulateRegistries() set and clear the registries and
 * run the listeners of every registered holder.
 */
package lgbt.greenhouse.config.impl;

import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.RecordBuilder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigHolder;
import lgbt.greenhouse.config.api.v3.dfu.GreenhouseConfigDFUTypeReferences;
import lgbt.greenhouse.config.api.v3.lang.GreenhouseConfigLang;
import lgbt.greenhouse.config.impl.config.AbstractGreenhouseConfigHolderImpl;
import lgbt.greenhouse.config.impl.config.GreenhouseMergedConfigHolder;
import lgbt.greenhouse.config.impl.config.MergedConfigValue;
import lgbt.greenhouse.config.impl.config.builder.GreenhouseConfigHolderBuilderImpl;
import lgbt.greenhouse.config.impl.network.clientbound.SyncGreenhouseConfigClientboundPacket;
import lgbt.greenhouse.config.impl.util.GreenhouseConfigLangExecutor;
import lgbt.greenhouse.config.impl.util.MetaFileData;

import net.minecraft.core.RegistryAccess;

import org.jspecify.annotations.Nullable;

/**
 * Loads and keeps every config. Holders are known by name (their mod id); a merged holder takes
 * the name of its common config, and its common and sided holders resolve to it.
 */
public class GreenhouseConfigImpl {
    /**
     * Insertion order fixes the order of sync packets and of population runs. A merged holder
     * registers under its common config's mod id, so it replaces the common holder's entry.
     */
    private static final Map<String, AbstractGreenhouseConfigHolderImpl<?, ?, ?>> CONFIG_HOLDERS = new LinkedHashMap<>();
    /**
     * Each part of a merged pair maps to the merged holder. A holder missing here resolves to
     * itself.
     */
    private static final Map<GreenhouseConfigHolder<?>, GreenhouseMergedConfigHolder<?, ?>> MERGED_CONFIG_HOLDERS = new HashMap<>();
    /**
     * Values are stored under the holder that was loaded. For a merged pair that is the merged
     * holder, so lookups must use the resolved holder.
     */
    private static final Map<GreenhouseConfigHolder<?>, Object> CONFIGS = new HashMap<>();
    private static @Nullable GreenhouseConfigHolder<?> currentlyLoading;
    /**
     * Known between the host's server start or client join and its stop or disconnect.
     */
    private static @Nullable RegistryAccess registries;

    /**
     * Reads the config file (upgrading it when it is older), keeps the config and writes it back.
     * A reload first runs the depopulation listeners.
     */
    public static void load(AbstractGreenhouseConfigHolderImpl<?, ?, ?> holder) {
        // A stored value means this is a reload. Depopulation runs first, while get() still
        // returns the old values, so registry holders are unbound before being replaced.
        if (CONFIGS.containsKey(holder)) {
            forEachHolder(holder, GreenhouseConfigEventsImpl::invokeRegistryDepopulationEvents);
        }
        CONFIG_HOLDERS.put(holder.getModId(), holder);
        if (holder instanceof GreenhouseMergedConfigHolder<?, ?> merged) {
            MERGED_CONFIG_HOLDERS.put(merged.getCommonConfig(), merged);
            MERGED_CONFIG_HOLDERS.put(merged.getSidedConfig(), merged);
        }

        currentlyLoading = holder;
        try {
            // read() catches its own failures and returns defaults or partial values, so a value
            // is always stored. The finally block still clears currentlyLoading if something
            // escapes.
            CONFIGS.put(holder, read(holder));
        } finally {
            currentlyLoading = null;
        }

        // Runs after the new value is stored, so population and loaded listeners that call get()
        // see the new values.
        populateRegistries(holder);
        forEachHolder(holder, GreenhouseConfigEventsImpl::invokeConfigLoadedEvents);
    }

    @SuppressWarnings("unchecked")
    private static <Element, Config> Config read(AbstractGreenhouseConfigHolderImpl<?, ?, Config> holder) {
        GreenhouseConfigLang<Element> lang = (GreenhouseConfigLang<Element>) holder.getConfigLang();
        GreenhouseConfigLangExecutor<Element> executor = new GreenhouseConfigLangExecutor<>(lang);
        File file = getConfigFile(holder, lang);
        // The default is the starting point. It is kept whole when no file exists, and field by
        // field where decoding fails.
        Config config = holder.getDefaultValue().get();
        try {
            // The current lang's file wins. Otherwise a previous lang's file is tried, and null
            // means no file was found, so only the defaults are written.
            Dynamic<?> read = file.exists() ? readAndFix(holder, lang, file) : readPreviousLang(holder);
            // Converting to the current lang's ops lets a previous lang's file be rewritten in the
            // current lang.
            @Nullable Element readElement = read != null ? read.convert(lang.getOps()).getValue() : null;
            if (readElement != null) {
                // A field that fails keeps its default; the others are still read.
                config = lang.decode(holder.getCodec(), readElement)
                    .resultOrPartial(error -> GreenhouseConfigConstants.CONFIG_LOAD_LOG.error("Config '{}' has errors: {}", holder.getModId(), error))
                    .orElse(config);
            }

            // Encoding writes every field, so keys missing from the file are filled in with their
            // values. A failure here throws and lands in the catch below.
            Element encoded = executor.encode(holder, config, file).getOrThrow();
            if (readElement != null) {
                // Keys this holder does not write, such as those of a sided config declared later
                // for the same file, are kept.
                RecordBuilder<Element> entries = lang.getOps().mapBuilder();
                lang.getOps().getMapEntries(encoded).getOrThrow().accept(entries::add);
                // The encoded entries are added on top of the read map. For example, a file
                // {"count":5,"extra":1} plus encoded {"count":5,"color":...} gives all three keys.
                // If the read element is not a map, the plain encoding is kept.
                encoded = entries.build(readElement).result().orElse(encoded);
            }
            // schema_version is added to the same map, so the next read knows the file is current.
            executor.write(file, MetaFileData.CODEC.encode(new MetaFileData(Optional.of(holder.getSchemaVersion())), lang.getOps(), encoded).getOrThrow());
        } catch (Exception e) {
            // The config decoded so far is still returned and stored, but the file may not have
            // been written.
            GreenhouseConfigConstants.CONFIG_LOAD_LOG.error("Failed to load config '{}'", holder.getModId(), e);
        }
        return config;
    }

    /**
     * Upgrades the file from its schema_version (the current version when it has none) to the
     * holder's.
     */
    private static <Element> Dynamic<Element> readAndFix(AbstractGreenhouseConfigHolderImpl<?, ?, ?> holder, GreenhouseConfigLang<Element> lang, File file) throws IOException {
        DynamicOps<Element> ops = lang.getOps();
        Element element = new GreenhouseConfigLangExecutor<>(lang).read(file);
        // A missing or unreadable schema_version counts as the holder's version, so no upgrade
        // runs. For example, a file at version 1 with the holder at 3 is updated from 1 to 3,
        // while version 3 or higher is returned as is.
        int version = MetaFileData.CODEC.parse(ops, element).result().flatMap(MetaFileData::schemaVersion).orElse(holder.getSchemaVersion());
        DataFixer fixer = holder.getFixer();
        if (fixer == null || version >= holder.getSchemaVersion()) {
            return new Dynamic<>(ops, element);
        }
        return fixer.update(GreenhouseConfigDFUTypeReferences.CONFIG, new Dynamic<>(ops, element), version, holder.getSchemaVersion());
    }

    /**
     * Looks for the file of a lang used before the current version.
     */
    private static @Nullable Dynamic<?> readPreviousLang(AbstractGreenhouseConfigHolderImpl<?, ?, ?> holder) throws IOException {
        // The first version, in the map's iteration order, whose lang has an existing file is
        // used.
        for (int version : holder.getPreviousLangs().keySet()) {
            GreenhouseConfigLang<?> lang = holder.getPreviousLang(version);
            if (lang != null && getConfigFile(holder, lang).exists()) {
                return readAndFix(holder, lang, getConfigFile(holder, lang));
            }
        }
        return null;
    }

    private static File getConfigFile(GreenhouseConfigHolder<?> holder, GreenhouseConfigLang<?> lang) {
        // For example, mod id example_mod and extension jsonc give <config dir>/example_mod.jsonc.
        return GreenhouseConfigConstants.getPlatformHelper().getConfigDir().resolve(holder.getModId() + "." + lang.getFileExtension()).toFile();
    }

    /**
     * The order is the merged holder first, then its common part, then its sided part. A plain
     * holder gets the action once.
     */
    private static void forEachHolder(GreenhouseConfigHolder<?> holder, Consumer<GreenhouseConfigHolder<?>> action) {
        action.accept(holder);
        if (holder instanceof GreenhouseMergedConfigHolder<?, ?> merged) {
            action.accept(merged.getCommonConfig());
            action.accept(merged.getSidedConfig());
        }
    }

    /**
     * Non-null only while read() runs for that holder.
     */
    public static @Nullable GreenhouseConfigHolder<?> getCurrentlyLoading() {
        return currentlyLoading;
    }

    @SuppressWarnings("unchecked")
    public static <LocalData, NetworkData, Config> @Nullable AbstractGreenhouseConfigHolderImpl<LocalData, NetworkData, Config> getConfigHolder(String name) {
        // Unchecked cast. Returns null for an unknown name.
        return (AbstractGreenhouseConfigHolderImpl<LocalData, NetworkData, Config>) CONFIG_HOLDERS.get(name);
    }

    public static AbstractGreenhouseConfigHolderImpl<?, ?, ?> resolveMergedConfigHolder(GreenhouseConfigHolder<?> holder) {
        GreenhouseMergedConfigHolder<?, ?> merged = MERGED_CONFIG_HOLDERS.get(holder);
        // A holder that is not part of a merged pair is cast as is, so it must be an
        // AbstractGreenhouseConfigHolderImpl.
        return merged != null ? merged : (AbstractGreenhouseConfigHolderImpl<?, ?, ?>) holder;
    }

    @SuppressWarnings("unchecked")
    public static <LocalData> LocalData getLocalData(GreenhouseConfigHolder<?> holder) {
        // Looks up the value stored under exactly this holder, so callers pass the resolved
        // holder, as getLocalConfig does.
        return ((AbstractGreenhouseConfigHolderImpl<LocalData, ?, Object>) holder).getLocalData(CONFIGS.get(holder));
    }

    @SuppressWarnings("unchecked")
    public static <NetworkData> NetworkData getNetworkData(GreenhouseConfigHolder<?> holder) {
        return ((AbstractGreenhouseConfigHolderImpl<?, NetworkData, Object>) holder).getNetworkData(CONFIGS.get(holder));
    }

    /**
     * Combines local and network data with the resolved holder; for a merged holder, the part of
     * the holder that was asked for.
     */
    @SuppressWarnings("unchecked")
    public static <LocalData, NetworkData, Config> Config resolveConfig(AbstractGreenhouseConfigHolderImpl<?, ?, ?> resolvedHolder, GreenhouseConfigHolder<Config> holder, LocalData localData, NetworkData networkData) {
        Object config = ((AbstractGreenhouseConfigHolderImpl<LocalData, NetworkData, ?>) resolvedHolder).getConfig(localData, networkData);
        // A merged holder yields both halves. The common half is returned when the common config
        // was asked for, and the sided half otherwise.
        if (resolvedHolder instanceof GreenhouseMergedConfigHolder<?, ?> merged && config instanceof MergedConfigValue<?, ?> value) {
            return (Config) (holder.equals(merged.getCommonConfig()) ? value.common() : value.sided());
        }
        return (Config) config;
    }

    public static <Config> Config getLocalConfig(GreenhouseConfigHolder<Config> holder) {
        var resolvedHolder = resolveMergedConfigHolder(holder);
        return resolveConfig(resolvedHolder, holder, getLocalData(resolvedHolder), getNetworkData(resolvedHolder));
    }

    /**
     * One packet per config that has network data.
     */
    public static List<SyncGreenhouseConfigClientboundPacket> createSyncPackets() {
        // Holders without a stream codec have no network data and get no packet.
        return CONFIG_HOLDERS.values().stream()
            .filter(holder -> holder.getStreamCodec() != null)
            .map(holder -> new SyncGreenhouseConfigClientboundPacket(holder.getModId(), getNetworkData(holder)))
            .toList();
    }

    public static <Config> GreenhouseConfigHolderBuilderImpl.RecordBuilderData<Config> getRecordBuilderData(GreenhouseConfigHolderBuilderImpl<Config> builder) {
        return builder.data();
    }

    public static void populateRegistries(RegistryAccess registryAccess) {
        // Stored before running the listeners, so holders loaded later are populated in load().
        registries = registryAccess;
        CONFIG_HOLDERS.values().forEach(GreenhouseConfigImpl::populateRegistries);
    }

    /**
     * Runs a holder's population listeners, when registries are known.
     */
    public static void populateRegistries(@Nullable GreenhouseConfigHolder<?> holder) {
        // Copied to a local so the lambda can capture it.
        RegistryAccess known = registries;
        if (known != null) {
            forEachHolder(holder, member -> GreenhouseConfigEventsImpl.invokeRegistryPopulationEvents(member, known));
        }
    }

    public static void depopulateRegistries() {
        // Cleared first, so a load triggered during depopulation does not populate again.
        registries = null;
        CONFIG_HOLDERS.values().forEach(holder -> forEachHolder(holder, GreenhouseConfigEventsImpl::invokeRegistryDepopulationEvents));
    }
}
