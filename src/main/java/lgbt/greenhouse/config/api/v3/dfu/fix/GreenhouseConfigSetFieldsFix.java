/*
 * Writes computed values into dotted config keys during a data fix. Each FixFunction gets the
 * whole config and the current value at its key, and returns the replacement, which
 * fixDynamicValue stores at that path. Keys are processed in insertion order against the running
 * result. A key whose update throws IllegalStateException is logged and skipped, while later keys
 * still run.
 */
package lgbt.greenhouse.config.api.v3.dfu.fix;

import com.mojang.datafixers.DataFix;
import com.mojang.datafixers.TypeRewriteRule;
import com.mojang.datafixers.schemas.Schema;
import com.mojang.serialization.Dynamic;

import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigHolder;
import lgbt.greenhouse.config.api.v3.dfu.GreenhouseConfigDFUTypeReferences;
import lgbt.greenhouse.config.impl.GreenhouseConfigConstants;
import lgbt.greenhouse.config.impl.GreenhouseConfigImpl;
import lgbt.greenhouse.config.impl.dfu.DataFixDynamicImplHelper;

public class GreenhouseConfigSetFieldsFix extends DataFix {

	private final Map<String, FixFunction> newValues;

	private GreenhouseConfigSetFieldsFix(Schema outputSchema, Map<String, FixFunction> newValues) {
		super(outputSchema, true);
		this.newValues = newValues;
	}

	public static GreenhouseConfigSetFieldsFix create(Schema outputSchema, String key, FixFunction function) {
		return new GreenhouseConfigSetFieldsFix(outputSchema, Map.of(key, function));
	}

	public static GreenhouseConfigSetFieldsFix create(Schema outputSchema, GreenhouseConfigSetFieldsFix.FixData fixData, GreenhouseConfigSetFieldsFix.FixData... others) {
		// A repeated key keeps its last function at its first position in the ordered map.
		return new GreenhouseConfigSetFieldsFix(outputSchema, Stream.concat(Stream.of(fixData), Arrays.stream(others))
				.collect(Collectors.toMap(GreenhouseConfigSetFieldsFix.FixData::key, GreenhouseConfigSetFieldsFix.FixData::function, (oldData, newData) -> newData, LinkedHashMap::new)));
	}

	public static FixData function(String key, FixFunction function) {
		return new FixData(key, function);
	}

	@Override
	protected TypeRewriteRule makeRule() {
		return this.writeFixAndRead("Set config fields [" + String.join(", ", this.newValues.keySet()) + "]",
				this.getInputSchema().getType(GreenhouseConfigDFUTypeReferences.CONFIG),
				this.getOutputSchema().getType(GreenhouseConfigDFUTypeReferences.CONFIG),
				dynamic -> {
					Dynamic<?> returnValue = dynamic;
					for (Map.Entry<String, FixFunction> entry : this.newValues.entrySet()) {
						String key = entry.getKey();
						GreenhouseConfigSetFieldsFix.FixFunction valueFunction = entry.getValue();
						// Catching per key keeps returnValue as it was before the failing key, so
						// one bad key does not abort the whole fix. The log names the mod of the
						// config being loaded when one is known.
						try {
							returnValue = this.fixDynamicValue(key, valueFunction, returnValue);
						} catch (IllegalStateException e) {
							GreenhouseConfigHolder<?> currentlyLoading = GreenhouseConfigImpl.getCurrentlyLoading();
							GreenhouseConfigConstants.CONFIG_DATA_FIX_LOG.warn("Failed to fix value of key '{}' inside {}", entry.getKey(), currentlyLoading != null ? "config '" + currentlyLoading.getModId() + "'" : "unknown config", e);
						}
					}
					return returnValue;
				});
	}

	private Dynamic<?> fixDynamicValue(String newKey, FixFunction valueFunction, Dynamic<?> existing) {
		String[] splitKey = DataFixDynamicImplHelper.splitKey(newKey);
		Deque<Dynamic<?>> deque = DataFixDynamicImplHelper.setupDynamicDeque(splitKey, existing);
		// The root config serves as the parent when the deque is empty. A missing child is read as
		// an empty map, so the function never receives an absent value.
		Dynamic<?> parent = deque.isEmpty() ? existing : deque.getLast();
		Dynamic<?> value = valueFunction.apply(existing, parent.get(splitKey[splitKey.length - 1]).orElseEmptyMap());
		return DataFixDynamicImplHelper.setDynamicValueRecursive(splitKey, deque, existing, value);
	}

	public record FixData(String key, FixFunction function) {}

	@FunctionalInterface
	public interface FixFunction {
		/**
		 * existing is the config after the earlier keys in this fix have been applied.
		 */
		Dynamic<?> apply(Dynamic<?> existing, Dynamic<?> valueAtKey);
	}
}
