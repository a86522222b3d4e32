/*
 * Holder for a config that is not split: the local part, the network part and the config are all
 * the same value, so the whole config is also what the stream codec sends. It keeps the builder it
 * was created from, returned by getBuilder.
 */
package lgbt.greenhouse.config.impl.config;

import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.ints.Int2ObjectSortedMap;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigSide;
import lgbt.greenhouse.config.api.v3.event.GreenhouseConfigEvents;
import lgbt.greenhouse.config.api.v3.lang.GreenhouseConfigLang;
import lgbt.greenhouse.config.impl.config.builder.GreenhouseConfigHolderBuilderImpl;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public class GreenhouseConfigHolderImpl<Config> extends AbstractGreenhouseConfigHolderImpl<Config, Config, Config> {
    private final GreenhouseConfigHolderBuilderImpl<Config> builder;

    public GreenhouseConfigHolderImpl(
        Class<Config> clazz,
        int schemaVersion,
        String modId,
        GreenhouseConfigLang<?> configLang,
        GreenhouseConfigSide side,
        Supplier<Config> defaultValue,
        Codec<Config> codec,
        @Nullable StreamCodec<FriendlyByteBuf, Config> streamCodec,
        @Nullable DataFixer fixer,
        Int2ObjectSortedMap<GreenhouseConfigLang<?>> previousLangs,
        GreenhouseConfigHolderBuilderImpl<Config> builder,
        Map<Identifier, List<GreenhouseConfigEvents.RegistryPopulationCallback<Config>>> populationCallbacks,
        Map<Identifier, List<GreenhouseConfigEvents.RegistryDepopulationCallback<Config>>> depopulationCallbacks
    ) {
        super(clazz, schemaVersion, modId, configLang, side, defaultValue, codec, streamCodec, fixer, previousLangs, populationCallbacks, depopulationCallbacks);
        this.builder = builder;
    }

    public GreenhouseConfigHolderBuilderImpl<Config> getBuilder() {
        return this.builder;
    }

    /**
     * Both arguments are whole configs; localData is ignored and the network value is returned
     * unchanged, so it takes precedence entirely.
     */
    @Override
    public Config getConfig(Config localData, Config networkData) {
        return networkData;
    }

    /**
     * The same instance serves as both parts, so getConfig(getLocalData(c), getNetworkData(c))
     * returns c itself.
     */
    @Override
    public Config getLocalData(Config config) {
        return config;
    }

    @Override
    public Config getNetworkData(Config config) {
        return config;
    }
}
