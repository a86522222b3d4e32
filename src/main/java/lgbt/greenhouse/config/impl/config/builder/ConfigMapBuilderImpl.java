/*
 * Collects the value entries of one config section for the root holder builder. withValue stores a
 * FieldEntry under its key. withNetworkSynchronizedValue stores the same entry and also a
 * StreamFieldEntry, and it accepts this only when the builder was created with network
 * serialization allowed. The getter maps the root config to this section's value, and each entry's
 * getter maps that value to the entry.
 */
package lgbt.greenhouse.config.impl.config.builder;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import lgbt.greenhouse.config.api.v3.builder.ConfigMapBuilder;
import lgbt.greenhouse.config.api.v3.builder.DefaultValueCommentSettings;
import lgbt.greenhouse.config.impl.GreenhouseConfigImpl;
import lgbt.greenhouse.config.impl.codec.FieldEntry;
import lgbt.greenhouse.config.impl.codec.network.StreamFieldEntry;

import net.minecraft.network.codec.StreamCodec;

import org.jspecify.annotations.Nullable;

public class ConfigMapBuilderImpl<RootConfig, Value> implements ConfigMapBuilder<RootConfig, Value, Value, ConfigMapBuilderImpl<RootConfig, Value>> {
    private final GreenhouseConfigHolderBuilderImpl<RootConfig> rootBuilder;
    private final Function<RootConfig, Value> getter;
    private final boolean allowNetworkSerialization;

    /**
     * Insertion order is kept; putting an existing key again replaces its entry but leaves it at
     * its first position.
     */
    private final Map<String, FieldEntry<Value, ?>> fields = new LinkedHashMap<>();
    /**
     * This is a list rather than a map, so registering the same key twice as synchronized gives
     * two stream entries but only one field entry.
     */
    private final List<StreamFieldEntry<Value, ?>> streamFields = new ArrayList<>();

    public ConfigMapBuilderImpl(GreenhouseConfigHolderBuilderImpl<RootConfig> rootBuilder, Function<RootConfig, Value> getter, boolean allowNetworkSerialization) {
        this.rootBuilder = rootBuilder;
        this.getter = getter;
        this.allowNetworkSerialization = allowNetworkSerialization;
    }

    @Override
    public <V> ConfigMapBuilderImpl<RootConfig, Value> withValue(String key, @Nullable String comments, Codec<V> codec, V defaultValue, Function<Value, V> getter, DefaultValueCommentSettings defaultValueCommentSettings) {
        this.fields.put(key, new FieldEntry<>(key, comments, codec, defaultValue, getter, defaultValueCommentSettings));
        return this;
    }

    @Override
    public <V> ConfigMapBuilderImpl<RootConfig, Value> withNetworkSynchronizedValue(String key, @Nullable String comments, Codec<V> codec, StreamCodec<?, V> streamCodec, V defaultValue, Function<Value, V> getter, DefaultValueCommentSettings defaultValueCommentSettings) {
        // The check runs before anything is stored, so a rejected call leaves both collections
        // unchanged.
        if (!this.allowNetworkSerialization) {
            throw new UnsupportedOperationException("Unable to serialize sided values within an common config. Use the original config to serialize values over the network");
        }

        // Going through withValue keeps synchronized values in fields as well.
        this.withValue(key, comments, codec, defaultValue, getter, defaultValueCommentSettings);
        this.streamFields.add(new StreamFieldEntry<>(streamCodec, defaultValue, getter));
        return this;
    }

    /**
     * The mod id is read from the root builder's record data on each call rather than kept here.
     */
    public String getModId() {
        return GreenhouseConfigImpl.getRecordBuilderData(this.rootBuilder).modId();
    }

    public GreenhouseConfigHolderBuilderImpl<RootConfig> getRootConfig() {
        return this.rootBuilder;
    }

    public Function<RootConfig, Value> getter() {
        return this.getter;
    }

    public boolean allowNetworkSerialization() {
        return this.allowNetworkSerialization;
    }

    public Map<String, FieldEntry<Value, ?>> getFields() {
        return this.fields;
    }

    public List<StreamFieldEntry<Value, ?>> getStreamFields() {
        return this.streamFields;
    }
}
