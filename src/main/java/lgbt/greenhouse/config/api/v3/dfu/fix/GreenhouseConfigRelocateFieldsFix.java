/*
 * Moves config values from one dotted key path to another during a data fix. The factories build
 * an ordered old-to-new key map, and makeRule turns it into a rule that, for each entry, reads the
 * value at the old path, writes it at the new path, then removes the old path. An entry whose old
 * path is missing is skipped, so that part of the config is left unchanged.
 */
package lgbt.greenhouse.config.api.v3.dfu.fix;

import com.mojang.datafixers.DataFix;
import com.mojang.datafixers.TypeRewriteRule;
import com.mojang.datafixers.schemas.Schema;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.OptionalDynamic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lgbt.greenhouse.config.api.v3.dfu.GreenhouseConfigDFUTypeReferences;
import lgbt.greenhouse.config.impl.dfu.DataFixDynamicImplHelper;

import org.jspecify.annotations.Nullable;

public class GreenhouseConfigRelocateFieldsFix extends DataFix {

	/**
	 * Config keys of the old location (e.g. "a.b.c") mapped to the new location.
	 */
	private final Map<String, String> oldToNewKeys;

	private GreenhouseConfigRelocateFieldsFix(Schema outputSchema, Map<String, String> oldToNewKeys) {
		// Passes true as the changesType flag, since the input and output schemas may describe
		// different config types.
		super(outputSchema, true);
		this.oldToNewKeys = oldToNewKeys;
	}

	public static GreenhouseConfigRelocateFieldsFix create(Schema outputSchema, String fromKey, String toKey) {
		return new GreenhouseConfigRelocateFieldsFix(outputSchema, Map.of(fromKey, toKey));
	}

	/**
	 * A repeated old key keeps the last new key at its first position, so data("a","b") then
	 * data("a","c") gives a → c; LinkedHashMap keeps the order makeRule applies them in.
	 */
	public static GreenhouseConfigRelocateFieldsFix create(Schema outputSchema, FixData fixData, FixData... others) {
		return new GreenhouseConfigRelocateFieldsFix(outputSchema, Stream.concat(Stream.of(fixData), Arrays.stream(others))
				.collect(Collectors.toMap(FixData::oldKey, FixData::newKey, (oldData, newData) -> newData, LinkedHashMap::new)));
	}

	public static FixData data(String fromKey, String toKey) {
		return new FixData(fromKey, toKey);
	}

	@Override
	protected TypeRewriteRule makeRule() {
		return this.writeFixAndRead("Relocate config fields [" + this.oldToNewKeys.entrySet().stream()
						.map(entry -> entry.getKey() + " → " + entry.getValue())
						.collect(Collectors.joining(", ")) + "]",
				this.getInputSchema().getType(GreenhouseConfigDFUTypeReferences.CONFIG),
				this.getOutputSchema().getType(GreenhouseConfigDFUTypeReferences.CONFIG),
				dynamic -> {
					List<String> erroringKeys = new ArrayList<>();
					Dynamic<?> returnValue = dynamic;

					// Each relocation reads and writes the result of the one before, so a later
					// entry sees values that an earlier one moved.
					for (Map.Entry<String, String> entry : oldToNewKeys.entrySet()) {
						String oldKey = entry.getKey();
						Dynamic<?> oldValue = getDynamicValueRecursive(oldKey, returnValue, erroringKeys);
						if (oldValue == null) continue;

						String newKey = entry.getValue();
						String[] splitKey = DataFixDynamicImplHelper.splitKey(newKey);
						Deque<Dynamic<?>> deque = DataFixDynamicImplHelper.setupDynamicDeque(splitKey, returnValue);
						Dynamic<?> withNewValue = DataFixDynamicImplHelper.setDynamicValueRecursive(splitKey, deque, returnValue, oldValue);
						returnValue = DataFixDynamicImplHelper.removeDynamicValue(oldKey, withNewValue);
					}

					return returnValue;
				});
	}

	/**
	 * Walks the old key one segment at a time. For "a.b.c" with no "b" under "a", it records "a.b"
	 * in erroringKeys and returns null, so the caller skips the entry.
	 */
	private @Nullable Dynamic<?> getDynamicValueRecursive(String oldKey, Dynamic<?> dynamic, List<String> erroringKeys) {
		// Split the same way as the new key, so "a.b\.c" gives ["a", "b.c"].
		String[] splitOld = DataFixDynamicImplHelper.splitKey(oldKey);
		Dynamic<?> oldValue = dynamic;
		for (int i = 0; i < splitOld.length; i++) {
			String key = splitOld[i];
			OptionalDynamic<?> toSet = oldValue.get(key);
			if (toSet.result().isEmpty()) {
				erroringKeys.add(String.join(".", Arrays.asList(splitOld).subList(0, i + 1)));
				return null;
			}
			oldValue = toSet.orElseEmptyMap();
		}

		return oldValue;
	}

	public record FixData(String oldKey, String newKey) {}
}
