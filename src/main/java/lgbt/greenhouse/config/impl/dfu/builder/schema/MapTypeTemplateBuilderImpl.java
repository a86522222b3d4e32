/*
 * Builds a nested map type as a DataFixerUpper DSL.and of named fields, kept in insertion order.
 * Fields can be added, removed and marked excluded, and copy duplicates nested map builders. merge
 * rebuilds this builder's fields in place from another map builder, with the other's non-excluded
 * fields first and this builder's remaining fields after.
 */
package lgbt.greenhouse.config.impl.dfu.builder.schema;

import com.mojang.datafixers.DSL;
import com.mojang.datafixers.types.templates.TypeTemplate;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lgbt.greenhouse.config.api.v3.dfu.builder.schema.MapTypeTemplateBuilder;
import lgbt.greenhouse.config.api.v3.dfu.builder.schema.TypeTemplateBuilder;

import org.jetbrains.annotations.ApiStatus;

@SuppressWarnings("UnusedReturnValue")
public class MapTypeTemplateBuilderImpl implements MapTypeTemplateBuilder {
    private final Map<String, TypeTemplateBuilder> entries = new LinkedHashMap<>();
    /**
     * Only membership is checked, during merge, so order does not matter; exclusions apply to the
     * other map's fields, never to this builder's own.
     */
    private final Set<String> excludedEntries = new HashSet<>();

    @Override
    public MapTypeTemplateBuilderImpl withField(String key, TypeTemplateBuilder value) {
        // Putting an existing key replaces its builder but keeps its original position.
        entries.put(key, value);

        return this;
    }

    @Override
    public MapTypeTemplateBuilderImpl withoutField(String key) {
        entries.remove(key);
        excludedEntries.add(key);

        return this;
    }

    @ApiStatus.Internal
    public MapTypeTemplateBuilderImpl copy() {
        MapTypeTemplateBuilderImpl copied = new MapTypeTemplateBuilderImpl();
        // Nested map builders are copied recursively, since merge mutates them; other builders are
        // shared.
        entries.forEach((key, builder) ->
                copied.entries.put(key, builder instanceof MapTypeTemplateBuilderImpl keyed ? keyed.copy() : builder));
        copied.excludedEntries.addAll(excludedEntries);

        return copied;
    }

    // modifies and returns `this` rather than a copy
    @ApiStatus.Internal
    @SuppressWarnings({"DataFlowIssue", "unchecked"})
    public MapTypeTemplateBuilderImpl merge(TypeTemplateBuilder other) {
        if (other instanceof MapTypeTemplateBuilderImpl otherMap) {
            // A snapshot is taken before clearing because entries is rebuilt. The other map's
            // non-excluded fields go in first, then this builder's keys that are still missing. A
            // nested map here merges with the other's map under the same key, or replaces a field
            // that is not a map.
            Map<String, TypeTemplateBuilder> copied = new LinkedHashMap<>(entries);
            entries.clear();
            entries.putAll(new LinkedHashMap<>(otherMap.entries).entrySet().stream()
                    // we only care about fields that aren't explicitly denied
                    .filter(entry -> !excludedEntries.contains(entry.getKey()))
                    .peek(entry -> {
                        TypeTemplateBuilder thisField = copied.get(entry.getKey());
                        if (thisField instanceof MapTypeTemplateBuilderImpl mapTemplate) {
                            entry.setValue(entry.getValue() instanceof MapTypeTemplateBuilderImpl ? mapTemplate.merge(entry.getValue()) : mapTemplate);
                        }
                    })
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (olderBuilder, newerBuilder) -> newerBuilder, () -> new LinkedHashMap<String, TypeTemplateBuilder>())));
            entries.putAll(copied.entrySet().stream()
                    .filter(entry -> !entries.containsKey(entry.getKey()))
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (olderBuilder, newerBuilder) -> newerBuilder, () -> new LinkedHashMap<String, TypeTemplateBuilder>())));

            return this;
        }

        throw new IllegalArgumentException("Map Type Template may only merge with other Map Type Templates.");
    }

    @Override
    @ApiStatus.Internal
    @SuppressWarnings({"unchecked", "deprecation"})
    public TypeTemplate build() {
        // Each entry becomes a named field in map order; unlike the schema's root template, no
        // remainder is added.
        return DSL.and(entries.entrySet().stream()
                .map(entry -> DSL.field(entry.getKey(), entry.getValue().build()))
                .toList());
    }
}
