/*
 * Collects a schema's fields and excluded keys, then yields a function from version key and parent
 * schema to a new GreenhouseConfigSchema. When the parent is a GreenhouseConfigSchema.Impl and
 * nonRecursive was not called, build merges the parent's fields with local ones; otherwise only
 * local fields are used. copy duplicates nested map builders, since merging changes them in place.
 */
package lgbt.greenhouse.config.impl.dfu.builder.schema;

import com.mojang.datafixers.schemas.Schema;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import lgbt.greenhouse.config.api.v3.dfu.builder.schema.GreenhouseConfigSchemaBuilder;
import lgbt.greenhouse.config.api.v3.dfu.builder.schema.TypeTemplateBuilder;

import org.jetbrains.annotations.ApiStatus;

public class GreenhouseConfigSchemaBuilderImpl implements GreenhouseConfigSchemaBuilder {
    private final Map<String, TypeTemplateBuilder> entries = new LinkedHashMap<>();
    /**
     * Keys dropped by withoutField; merge filters them out of the parent's fields, though a key
     * later re-added with withField still comes in from local entries.
     */
    private final Set<String> excludedEntries = new LinkedHashSet<>();
    private boolean nonRecursive;

    @Override
    public GreenhouseConfigSchemaBuilderImpl withField(String key, TypeTemplateBuilder type) {
        entries.put(key, type);

        return this;
    }

    @Override
    public GreenhouseConfigSchemaBuilderImpl withoutField(String key) {
        entries.remove(key);
        excludedEntries.add(key);

        return this;
    }

    @Override
    public GreenhouseConfigSchemaBuilderImpl nonRecursive() {
        nonRecursive = true;

        return this;
    }

    public GreenhouseConfigSchemaBuilderImpl copy() {
        GreenhouseConfigSchemaBuilderImpl copied = new GreenhouseConfigSchemaBuilderImpl();
        entries.forEach((key, builder) ->
                copied.entries.put(key, builder instanceof MapTypeTemplateBuilderImpl keyed ? keyed.copy() : builder));
        copied.excludedEntries.addAll(excludedEntries);
        copied.nonRecursive = nonRecursive;

        return copied;
    }

    // does not copy original entries
    @SuppressWarnings("unchecked")
    private Map<String, TypeTemplateBuilder> merge(GreenhouseConfigSchema.Impl other) {
        // Example: parent {a, b, c} with c a map, and local excluded b with entries {c: map, d},
        // give {a, c, d}, where c is the local map merged with the parent's.
        Map<String, TypeTemplateBuilder> newFields = new LinkedHashMap<>();

        // The parent's map is streamed from a copy, so setting a merged value leaves the parent's
        // own entries alone. A local nested map merges with the parent's map under the same key,
        // or replaces a parent field that is not a map.
        newFields.putAll(new LinkedHashMap<>(other.root.entries).entrySet().stream()
                // we only care about fields that aren't explicitly denied
                .filter(entry -> !excludedEntries.contains(entry.getKey()))
                .peek(entry -> {
                    TypeTemplateBuilder otherField = this.entries.get(entry.getKey());
                    if (otherField instanceof MapTypeTemplateBuilderImpl mapTemplate) {
                        entry.setValue(entry.getValue() instanceof MapTypeTemplateBuilderImpl ? mapTemplate.merge(entry.getValue()) : mapTemplate);
                    }
                })
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (olderBuilder, newerBuilder) -> newerBuilder, () -> new LinkedHashMap<String, TypeTemplateBuilder>())));

        // Only keys missing from the parent's surviving fields are added, so a local non-map
        // builder under a parent's key is not used.
        newFields.putAll(this.entries.entrySet().stream()
                .filter(entry -> !newFields.containsKey(entry.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (olderBuilder, newerBuilder) -> newerBuilder, () -> new LinkedHashMap<String, TypeTemplateBuilder>())));

        return newFields;
    }

    @ApiStatus.Internal
    public BiFunction<Integer, Schema, Schema> build() {
        // Runs each time the function is applied, so merging is redone against that call's parent
        // and mutates nested local map builders.
        return (versionKey, schema) -> new GreenhouseConfigSchema(versionKey, schema,

                (schema instanceof GreenhouseConfigSchema.Impl configSchema && !nonRecursive)
                        ? this.merge(configSchema): this.entries).schema;
    }
}
