// Stand-in for Mojang DataFixerUpper's DataFixerBuilder: written from this project's callers, not the real library.
package com.mojang.datafixers;

import com.mojang.datafixers.schemas.Schema;
import com.mojang.serialization.Dynamic;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.jspecify.annotations.Nullable;

/**
 * Collects schemas (each the parent of the next) and fixes; anything above the data version is
 * dropped when building.
 */
public class DataFixerBuilder {
	private final int dataVersion;
	private final Map<Schema, int[]> schemaVersions = new IdentityHashMap<>();
	private final List<DataFix> fixes = new ArrayList<>();
	private @Nullable Schema previous;

	public DataFixerBuilder(int dataVersion) {
		this.dataVersion = dataVersion;
	}

	public Schema addSchema(int version, int subVersion, BiFunction<Integer, Schema, Schema> factory) {
		Schema schema = factory.apply(version, previous);
		schemaVersions.put(schema, new int[] {version, subVersion});
		previous = schema;
		return schema;
	}

	public void addFixer(DataFix fix) {
		fixes.add(fix);
	}

	public Result build() {
		List<Step> steps = new ArrayList<>();
		for (DataFix fix : fixes) {
			Schema output = fix.getOutputSchema();
			int[] key = schemaVersions.getOrDefault(output, new int[] {output.getVersionKey(), 0});
			if (key[0] <= dataVersion) {
				steps.add(new Step(key[0], key[1], fix.getRule()));
			}
		}
		// Stable: fixes of one schema keep the order they were added in.
		steps.sort(Comparator.comparingInt(Step::version).thenComparingInt(Step::subVersion));
		return new Result(new Fixer(List.copyOf(steps)));
	}

	public record Result(DataFixer fixer) {
	}

	private record Step(int version, int subVersion, TypeRewriteRule rule) {
	}

	private record Fixer(List<Step> steps) implements DataFixer {
		@Override
		@SuppressWarnings("unchecked")
		public <T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion) {
			Dynamic<T> current = input;
			for (Step step : steps) {
				if (step.version() > version && step.version() <= newVersion && step.rule().appliesTo(type)) {
					Dynamic<?> fixed = step.rule().apply(current);
					current = fixed.getOps() == input.getOps() ? (Dynamic<T>) fixed : fixed.convert(input.getOps());
				}
			}
			return current;
		}
	}
}
