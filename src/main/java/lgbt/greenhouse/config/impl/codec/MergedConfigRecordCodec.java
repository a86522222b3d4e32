/*
 * Reads and writes a common half and a sided half of a config from one flat map, handing each half
 * to its own holder's codec. Decoding parses the same input twice, once per holder, and pairs the
 * two values. Encoding writes each half to its own map with that holder's codec and copies the
 * entries into one record, so keys from both halves sit at one level. The parent's entry map is
 * left empty, since decode and encode are both overridden.
 */
package lgbt.greenhouse.config.impl.codec;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.Collections;
import java.util.function.Supplier;

import lgbt.greenhouse.config.impl.config.GreenhouseConfigHolderImpl;
import lgbt.greenhouse.config.impl.config.MergedConfigValue;

public class MergedConfigRecordCodec<Common, Sided> extends ConfigRecordCodec<MergedConfigValue<Common, Sided>> {
    public final GreenhouseConfigHolderImpl<Common> commonConfig;
    public final GreenhouseConfigHolderImpl<Sided> sidedConfig;


    public MergedConfigRecordCodec(String modId, Supplier<MergedConfigValue<Common, Sided>> defaultValue, GreenhouseConfigHolderImpl<Common> commonConfig, GreenhouseConfigHolderImpl<Sided> sidedConfig) {
        super(modId, defaultValue, Collections.emptyMap());
        this.commonConfig = commonConfig;
        this.sidedConfig = sidedConfig;
    }

    @Override
    public <T> DataResult<Pair<MergedConfigValue<Common, Sided>, T>> decode(DynamicOps<T> ops, T input) {
        // Both codecs receive the same full input map.
        var commonConfigParseResult = commonConfig.getCodec().parse(ops, input);
        var sidedConfigParseResult = sidedConfig.getCodec().parse(ops, input);

        // Only one side's error status is carried: if the common half failed, its error is
        // returned and any sided error message is not included.
        if (commonConfigParseResult.isError()) {
            // The sided value comes from getPartialOrThrow, which throws if the sided parse
            // produced no value at all.
            return commonConfigParseResult.map(configValue -> Pair.of(new MergedConfigValue<>(configValue, sidedConfigParseResult.getPartialOrThrow()), input));
        } else {
            // The common half succeeded here, so success or error of the result follows the sided
            // parse alone.
            return sidedConfigParseResult.map(configValue -> Pair.of(new MergedConfigValue<>(commonConfigParseResult.getPartialOrThrow(), configValue), input));
        }
    }

    @Override
    public <T> DataResult<T> encode(MergedConfigValue<Common, Sided> input, DynamicOps<T> ops, T prefix) {
        var recordBuilder = ops.mapBuilder();

        // By encoding the object into the dynamicOps then getting its values, we can skip having to have two separate class MapCodecs for serialization during syncing.
        var commonEncoded = commonConfig.getCodec().encodeStart(ops, input.common()).getOrThrow();
        var commonEncodedMapEntries = ops.getMapEntries(commonEncoded).getPartialOrThrow();
        // Common entries are added before the sided entries.
        commonEncodedMapEntries.accept(recordBuilder::add);

        var sidedEncoded = sidedConfig.getCodec().encodeStart(ops, input.sided()).getOrThrow();
        var sidedEncodedMapEntries = ops.getMapEntries(sidedEncoded).getPartialOrThrow();
        sidedEncodedMapEntries.accept(recordBuilder::add);
        return recordBuilder.build(prefix);
    }

    /**
     * Rewraps a common field entry so its getter reads through common() of a merged value; the
     * class argument only fixes the Sided type parameter.
     */
    @SuppressWarnings("unchecked")
    private static <Common, Sided> Pair<MapCodec<Object>, FieldEntry<MergedConfigValue<Common, Sided>, ?>> mapCommonEntry(Pair<MapCodec<Object>, FieldEntry<Common, ?>> original, Class<Sided> ignoredSidedClass) {
        return original.mapSecond(commonFieldEntry -> new FieldEntry<>(
                commonFieldEntry.key(),
                commonFieldEntry.comments(),
                (Codec<Object>) commonFieldEntry.codec(),
                commonFieldEntry.defaultValue(),
                commonSidedMergedConfigValue -> commonFieldEntry.getter().apply(commonSidedMergedConfigValue.common()),
                commonFieldEntry.defaultValueCommentSettings()
        ));
    }
    /**
     * Same as mapCommonEntry for the sided half, with the getter reading through sided().
     */
    @SuppressWarnings("unchecked")
    private static <Common, Sided> Pair<MapCodec<Object>, FieldEntry<MergedConfigValue<Common, Sided>, ?>> mapSidedEntry(Pair<MapCodec<Object>, FieldEntry<Sided, ?>> original, Class<Common> ignoredCommonClass) {
        return original.mapSecond(sidedFieldEntry -> new FieldEntry<>(
                sidedFieldEntry.key(),
                sidedFieldEntry.comments(),
                (Codec<Object>) sidedFieldEntry.codec(),
                sidedFieldEntry.defaultValue(),
                commonSidedMergedConfigValue -> sidedFieldEntry.getter().apply(commonSidedMergedConfigValue.sided()),
                sidedFieldEntry.defaultValueCommentSettings()
        ));
    }


}
