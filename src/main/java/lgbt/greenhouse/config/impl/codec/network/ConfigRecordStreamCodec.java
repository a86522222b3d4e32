package lgbt.greenhouse.config.impl.codec.network;

import io.netty.handler.codec.DecoderException;

import java.lang.invoke.MethodHandle;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import lgbt.greenhouse.config.impl.GreenhouseConfigConstants;
import lgbt.greenhouse.config.impl.util.InvokerUtils;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * A network codec for config
 *
 * @param <C> The config type
 */
public class ConfigRecordStreamCodec<C> implements StreamCodec<FriendlyByteBuf, C> {
    public static final Logger DECODING_LOGGER = GreenhouseConfigConstants.getLogger("Config Network Decoding");

    private final String modId;
    private final Supplier<C> defaultValue;
    private final List<StreamFieldEntry<C, ?>> entries;
    private @Nullable MethodHandle constructor = null;

    public ConfigRecordStreamCodec(String modId, Supplier<C> defaultValue, List<StreamFieldEntry<C, ?>> entries) {
        this.modId = modId;
        this.defaultValue = defaultValue;
        this.entries = entries;
    }

    @Override
    public C decode(FriendlyByteBuf buf) {
        // Fields are read in entry order, so the list must match the one used to encode. A field
        // that fails to decode, and every field after it, takes its value from a fresh default
        // config, since the buffer no longer stands at the next field.
        Object[] values = new Object[this.entries.size()];
        for (int i = 0; i < values.length; i++) {
            try {
                StreamCodec<FriendlyByteBuf, Object> streamCodec = (StreamCodec<FriendlyByteBuf, Object>) this.entries.get(i).streamCodec();
                values[i] = streamCodec.decode(buf);
            } catch (DecoderException e) {
                DECODING_LOGGER.error("Failed to decode value for config '{}'", this.modId, e);
                for (; i < values.length; i++)
                    values[i] = this.entries.get(i).getter().apply(defaultValue.get());
            }
        }
        // Any failure, in lookup or invocation, is logged and yields a fresh default config rather
        // than an exception.
        try {
            // The constructor is looked up once, from the runtime class of a default instance and
            // the first decoded values, then reused.
            if (this.constructor == null)
                this.constructor = InvokerUtils.findConstructorForValues(this.defaultValue.get().getClass(), values);
            return (C) this.constructor.invokeWithArguments(values);
        } catch (Throwable e) {
            DECODING_LOGGER.error("Failed to find public constructor for config '{}' from values {}. Returning default config value", this.modId, Arrays.toString(values), e);
            return this.defaultValue.get();
        }


    }

    @Override
    public void encode(FriendlyByteBuf buf, C config) {
        // No count or field tags are written, so decode depends on the same entries in the same
        // order.
        for (StreamFieldEntry<C, ?> entry : this.entries) {
            StreamCodec<FriendlyByteBuf, Object> streamCodec = (StreamCodec<FriendlyByteBuf, Object>) entry.streamCodec();
            streamCodec.encode(buf, entry.getter().apply(config));
        }
    }
}
