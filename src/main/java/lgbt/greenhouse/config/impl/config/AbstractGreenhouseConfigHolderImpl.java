/*
 * Holds the fixed description of one mod's config (class, schema version, language, side, default,
 * codecs, data fixer and earlier languages) and splits a config value into a local part and a
 * network part. Subclasses define that split through getLocalData, getNetworkData and getConfig,
 * which rebuilds a config from both parts; the stream codec carries only the network part. The
 * constructor also registers the given registry population and depopulation callbacks with
 * GreenhouseConfigEvents, passing this holder along with each. Equality and hashing cover every
 * field except side.
 */
package lgbt.greenhouse.config.impl.config;

import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.ints.Int2ObjectSortedMap;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigHolder;
import lgbt.greenhouse.config.api.v3.GreenhouseConfigSide;
import lgbt.greenhouse.config.api.v3.event.GreenhouseConfigEventPhases;
import lgbt.greenhouse.config.api.v3.event.GreenhouseConfigEvents;
import lgbt.greenhouse.config.api.v3.lang.GreenhouseConfigLang;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public abstract class AbstractGreenhouseConfigHolderImpl<LocalData, NetworkData, Config> implements GreenhouseConfigHolder<Config> {
    private final Class<Config> clazz;
    private final String modId;
    private final GreenhouseConfigLang<?> configLang;
    /**
     * Languages of earlier schema versions keyed by version; the sorted order lets getPreviousLang
     * pick one with a range query.
     */
    private final Int2ObjectSortedMap<GreenhouseConfigLang<?>> previousLangs;
    private final GreenhouseConfigSide side;
    private final Supplier<Config> defaultValue;
    private final Codec<Config> codec;
    /**
     * May be null; equals treats two null stream codecs as equal.
     */
    private final @Nullable StreamCodec<FriendlyByteBuf, NetworkData> streamCodec;
    private final @Nullable DataFixer fixer;
    private final int schemaVersion;

    public AbstractGreenhouseConfigHolderImpl(
        Class<Config> clazz,
        int schemaVersion,
        String modId,
        GreenhouseConfigLang<?> configLang,
        GreenhouseConfigSide side,
        Supplier<Config> defaultValue,
        Codec<Config> codec,
        @Nullable StreamCodec<FriendlyByteBuf, NetworkData> streamCodec,
        @Nullable DataFixer fixer,
        Int2ObjectSortedMap<GreenhouseConfigLang<?>> previousLangs,
        Map<Identifier, List<GreenhouseConfigEvents.RegistryPopulationCallback<Config>>> populationCallbacks,
        Map<Identifier, List<GreenhouseConfigEvents.RegistryDepopulationCallback<Config>>> depopulationCallbacks
    ) {
        this.clazz = clazz;
        this.schemaVersion = schemaVersion;
        this.modId = modId;
        this.configLang = configLang;
        this.side = side;
        this.defaultValue = defaultValue;
        this.codec = codec;
        this.streamCodec = streamCodec;
        this.fixer = fixer;
        this.previousLangs = previousLangs;
        // The ordering between the late phase and the default phase is added for this holder only
        // when it has callbacks of that kind.
        if (!populationCallbacks.isEmpty())
            GreenhouseConfigEvents.addRegistryPopulatedPhaseOrdering(GreenhouseConfigEventPhases.LATE_REGISTRY_POPULATION_PHASE, GreenhouseConfigEventPhases.DEFAULT, this);
        if (!depopulationCallbacks.isEmpty())
            GreenhouseConfigEvents.addRegistryDepopulatedPhaseOrdering(GreenhouseConfigEventPhases.LATE_REGISTRY_DEPOPULATION_PHASE, GreenhouseConfigEventPhases.DEFAULT, this);
        // Each map key is an event phase, and every callback in its list is registered under that
        // phase for this holder, in list order.
        populationCallbacks.forEach((phase, callbacks) -> callbacks.forEach(callback -> GreenhouseConfigEvents.onRegistryPopulated(phase, this, callback)));
        depopulationCallbacks.forEach((phase, callbacks) -> callbacks.forEach(callback -> GreenhouseConfigEvents.onRegistryDepopulated(phase, this, callback)));
    }

    @Override
    public String getModId() {
        return this.modId;
    }

    public GreenhouseConfigLang<?> getConfigLang() {
        return this.configLang;
    }

    public GreenhouseConfigSide getSide() {
        return this.side;
    }

    public Supplier<Config> getDefaultValue() {
        return this.defaultValue;
    }

    public Codec<Config> getCodec() {
        return this.codec;
    }

    public @Nullable StreamCodec<FriendlyByteBuf, NetworkData> getStreamCodec() {
        return this.streamCodec;
    }

    public @Nullable DataFixer getFixer() {
        return this.fixer;
    }

    public Class<Config> getClazz() {
        return clazz;
    }

    public int getSchemaVersion() {
        return this.schemaVersion;
    }

    public Int2ObjectSortedMap<GreenhouseConfigLang<?>> getPreviousLangs() {
        return this.previousLangs;
    }

    public <Lang> @Nullable GreenhouseConfigLang<Lang> getPreviousLang(int schemaVersion) {
        // Takes keys from the requested version up to, but not including, the current one and
        // returns the lowest. With earlier languages at 1 and 3 and current version 5, asking for
        // 2 gives the language at 3, asking for 0 gives the one at 1, and asking for 5 gives an
        // empty range and so null.
        Map.Entry<Integer, GreenhouseConfigLang<?>> entry = this.previousLangs.subMap(schemaVersion, this.getSchemaVersion()).entrySet().stream().findFirst().orElse(null);
        if (entry != null)
            return (GreenhouseConfigLang<Lang>) entry.getValue();
        return null;
    }

    /**
     * Rebuilds a whole config from its local and network parts; the two subclasses here keep it
     * consistent with the getters below, so splitting a config and rebuilding it gives the same
     * content back.
     */
    public abstract Config getConfig(LocalData localData, NetworkData networkData);

    public abstract LocalData getLocalData(Config config);
    public abstract NetworkData getNetworkData(Config config);

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        // A null stream codec or fixer matches only null; otherwise equals is called on the other
        // holder's value.
        if (obj instanceof AbstractGreenhouseConfigHolderImpl<?, ?, ?> other)
            return other.clazz.equals(this.clazz) && this.modId.equals(other.modId) &&
                other.configLang.equals(this.configLang) &&
                other.previousLangs.equals(this.previousLangs) &&
                other.defaultValue.equals(this.defaultValue) &&
                other.codec.equals(this.codec) &&
                ((other.streamCodec == null && this.streamCodec == null)
                    || (other.streamCodec != null && other.streamCodec.equals(this.streamCodec))) &&
                ((other.fixer == null && this.fixer == null)
                    || (other.fixer != null && other.fixer.equals(this.fixer))) &&
                other.schemaVersion == this.schemaVersion;
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so side is left out here too; Objects.hash hashes a null
        // codec or fixer without failing.
        return Objects.hash(this.clazz, this.modId, this.configLang, this.previousLangs, this.defaultValue, this.codec, this.streamCodec, this.fixer, this.schemaVersion);
    }
}
