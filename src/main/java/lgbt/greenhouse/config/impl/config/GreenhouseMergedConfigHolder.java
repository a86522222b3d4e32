/*
 * Combines a common and a sided config holder into one holder whose value is a MergedConfigValue
 * pairing both. The common part is the network data, sent with the common holder's stream codec,
 * while the sided part is the local data. Schema version, mod id, language, side, fixer and
 * earlier languages all come from the sided holder. No registry callbacks are passed on, so this
 * holder registers none of its own.
 */
package lgbt.greenhouse.config.impl.config;

import java.util.Collections;

import lgbt.greenhouse.config.impl.codec.MergedConfigRecordCodec;

public class GreenhouseMergedConfigHolder<Common, Sided> extends AbstractGreenhouseConfigHolderImpl<Sided, Common, MergedConfigValue<Common, Sided>> {
    private final GreenhouseConfigHolderImpl<Common> commonConfig;
    private final GreenhouseConfigHolderImpl<Sided> sidedConfig;

    public GreenhouseMergedConfigHolder(GreenhouseConfigHolderImpl<Common> commonConfig, GreenhouseConfigHolderImpl<Sided> sidedConfig) {
        // Each default supplier call builds a fresh pair from both holders' defaults; the record
        // codec gets its own such supplier.
        super(createClass(),
            sidedConfig.getSchemaVersion(),
            sidedConfig.getModId(),
            sidedConfig.getConfigLang(),
            sidedConfig.getSide(),
            () -> new MergedConfigValue<>(commonConfig.getDefaultValue().get(), sidedConfig.getDefaultValue().get()),
            new MergedConfigRecordCodec<>(commonConfig.getModId(), () -> new MergedConfigValue<>(commonConfig.getDefaultValue().get(), sidedConfig.getDefaultValue().get()), commonConfig, sidedConfig),
            commonConfig.getStreamCodec(),
            sidedConfig.getFixer(),
            sidedConfig.getPreviousLangs(),
            Collections.emptyMap(),
            Collections.emptyMap()
        );
        this.commonConfig = commonConfig;
        this.sidedConfig = sidedConfig;
    }

    public GreenhouseConfigHolderImpl<Common> getCommonConfig() {
        return commonConfig;
    }

    public GreenhouseConfigHolderImpl<Sided> getSidedConfig() {
        return sidedConfig;
    }

    @Override
    public MergedConfigValue<Common, Sided> getConfig(Sided sided, Common common) {
        return new MergedConfigValue<>(common, sided);
    }

    @Override
    public Sided getLocalData(MergedConfigValue<Common, Sided> config) {
        return config.sided();
    }

    @Override
    public Common getNetworkData(MergedConfigValue<Common, Sided> config) {
        return config.common();
    }

    /**
     * Casting through Class<?> gives the raw class the parameterized type the base constructor
     * needs.
     */
    @SuppressWarnings("unchecked")
    private static <Common, Sided> Class<MergedConfigValue<Common, Sided>> createClass() {
        return (Class<MergedConfigValue<Common, Sided>>) (Class<?>) MergedConfigValue.class;
    }
}
