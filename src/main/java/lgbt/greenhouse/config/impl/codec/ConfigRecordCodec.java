/*
 * Encodes and decodes a config object C as a map, one key per field entry, and builds the object
 * by invoking a constructor with the decoded values in entry order. fromFields wraps each field's
 * codec in a MapCodec built from its key, its comments and the field's value on the default
 * instance. Decoding reads each field, puts the field's default in place of any that fails, and
 * returns a partial result with the joined messages. If construction throws, the whole default
 * object comes back with an error. Encoding applies each getter and writes through the matching
 * MapCodec.
 */
package lgbt.greenhouse.config.impl.codec;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigValueCodec;
import lgbt.greenhouse.config.impl.util.InvokerUtils;

import org.jspecify.annotations.Nullable;

public class ConfigRecordCodec<C> implements Codec<C> {
    protected final String modId;
    protected final Supplier<C> defaultValue;
    /**
     * When built by fromFields this is a LinkedHashMap, so iteration follows the given entries;
     * that order sets both the encoded key order and each value's position in the constructor
     * call.
     */
    public final Map<String, Pair<MapCodec<Object>, FieldEntry<C, ?>>> entries;
    /**
     * Looked up on the first decode and reused afterwards; if the lookup throws, it stays null and
     * is tried again on the next decode.
     */
    protected @Nullable MethodHandle constructor = null;

    public static <C> ConfigRecordCodec<C> fromFields(String modId, Supplier<C> defaultValue, Map<String, FieldEntry<C, ?>> entries) {
        return new ConfigRecordCodec<>(modId, defaultValue, createCodecEntriesMapSingle(entries, defaultValue.get()));
    }

    protected ConfigRecordCodec(String modId, Supplier<C> defaultValue, Map<String, Pair<MapCodec<Object>, FieldEntry<C, ?>>> entries) {
        this.modId = modId;
        this.defaultValue = defaultValue;
        this.entries = entries;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> DataResult<Pair<C, T>> decode(DynamicOps<T> ops, T input) {
        // This fails outright only when the input cannot be read as a map; per-field failures
        // still give a partial array.
        var params = this.<C, T>createParameters(ops, input, this.entries);
        if (!params.hasResultOrPartial()) { // Could not run through the config creation process
            return DataResult.error(params.error().orElseThrow().messageSupplier());
        }

        // Okay define our parameters (we should have at least all the defaults, even if not the provided values)
        var parameterArr = params.resultOrPartial().orElseThrow();

        try {
            if (constructor == null) {
                // Matching uses the default instance's runtime class and the first decoded values,
                // so the first decode fixes the constructor for every later call.
                this.constructor = InvokerUtils.findConstructorForValues(this.defaultValue.get().getClass(), parameterArr);
            }
            var pair = Pair.of((C) constructor.invokeWithArguments(parameterArr), input);

            // For example, with two fields where one failed, the object is still built with that
            // field's default, and the error carries the built pair.
            if (params.isError()) { // If it had an error or warning, pass that along, otherwise return as success
                return DataResult.error(params.error().orElseThrow().messageSupplier(), pair);
            } else {
                return DataResult.success(pair);
            }
        } catch (Throwable e) { // Couldn't construct the class. Fallback to defaults
            // Any Throwable, including one thrown by the constructor itself, lands here.
            return DataResult.error(() -> "Failed to construct class. Returning default config value. " + e, Pair.of(defaultValue.get(), input));
        }
    }

    @Override
    public <T> DataResult<T> encode(C input, DynamicOps<T> ops, T prefix) {
        RecordBuilder<T> recordBuilder = ops.mapBuilder();
        // Each field's MapCodec adds its key to the shared builder, and the record is built on the
        // prefix only after every field is written.
        for (var entry : this.entries.values()) {
            var mapCodec = entry.getFirst();
            var codecValue = entry.getSecond();
            Object rawValue = codecValue.getter().apply(input);
            mapCodec.encode(rawValue, ops, recordBuilder);
        }
        return recordBuilder.build(prefix);
    }

    protected <V, T> DataResult<Object[]> createParameters(DynamicOps<T> dynamicOps, T input, Map<String, Pair<MapCodec<Object>, FieldEntry<V, ?>>> values) {
        Object[] parameterValues = new Object[values.size()];
        // Built from the same map, so index i here matches parameter slot i.
        List<Pair<MapCodec<Object>, FieldEntry<V, ?>>> valuesList = values.values().stream().toList();
        List<String> errorMessages = new ArrayList<>();

        // A partial map is accepted, so only input with no map form at all is rejected.
        Optional<MapLike<T>> inputMapResult = dynamicOps.getMap(input).resultOrPartial();
        if (inputMapResult.isEmpty()) {
            return DataResult.error(() -> "Config for '" + this.modId + "' is unable to be resolved into a map");
        }
        MapLike<T> inputMap = inputMapResult.get();

        for (int i = 0; i < parameterValues.length; i++) {
            Pair<MapCodec<Object>, FieldEntry<V, ?>> codecPair = valuesList.get(i);

            var codecDecodeResult = codecPair.getFirst().decode(dynamicOps, inputMap);
            // With neither a result nor a partial value, the message is recorded and the entry's
            // default fills the slot.
            if (codecDecodeResult.resultOrPartial().isEmpty()) {
                errorMessages.add("Failed to parse config value '" + codecPair.getSecond().key() + "'. Falling back to the field's default value...");
                parameterValues[i] = valuesList.get(i).getSecond().defaultValue(); // This should *always* be valid, as it should be set when converting the default value
            } else {
                // For a partial result, the consumer adds the error message, so the value is used
                // but the whole result still reports an error.
                var decodedValue = codecDecodeResult.resultOrPartial(errorMessages::add).orElseThrow();
                parameterValues[i] = decodedValue;
            }
        }

        // For example, with three fields and one failure, the array holds two decoded values and
        // one default, and the error text is that single message.
        if (!errorMessages.isEmpty()) {
            return DataResult.error(() -> String.join(", ", errorMessages), parameterValues);
        }
        return DataResult.success(parameterValues);
    }

    @SuppressWarnings("unchecked")
    protected static <V> Map<String, Pair<MapCodec<Object>, FieldEntry<V, ?>>> createCodecEntriesMapSingle(Map<String, FieldEntry<V, ?>> entries, V defaultValue) {
        var map = new LinkedHashMap<String, Pair<MapCodec<Object>, FieldEntry<V, ?>>>();
        entries.forEach((name, entry) -> {
            Codec<Object> codec = (Codec<Object>) entry.codec();
            // The MapCodec's default is the getter applied to the default instance, not the
            // entry's defaultValue field.
            MapCodec<Object> mapCodec = GreenhouseConfigValueCodec.create(entry.key(), entry.comments(), codec, entry.getter().apply(defaultValue));
            map.put(name, Pair.of(mapCodec, entry));
        });
        return map;
    }
}
