/*
 * Wraps a DataFixerUpper Schema whose single config type is built from an ordered map of field
 * names to template builders. The inner Impl's registerTypes first pulls in the parent's types
 * when a parent exists. It then registers the config type, with the template from buildTemplate
 * and the recursive flag from isRecursive, which compares these entries with an Impl parent's.
 */
package lgbt.greenhouse.config.impl.dfu.builder.schema;

import com.mojang.datafixers.DSL;
import com.mojang.datafixers.schemas.Schema;
import com.mojang.datafixers.types.templates.TypeTemplate;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import lgbt.greenhouse.config.api.v3.dfu.GreenhouseConfigDFUTypeReferences;
import lgbt.greenhouse.config.api.v3.dfu.builder.schema.TypeTemplateBuilder;

import org.jspecify.annotations.Nullable;

public final class GreenhouseConfigSchema {
    public final Schema schema;
    private final @Nullable Schema parent;
    public final Map<String, TypeTemplateBuilder> entries;

    public GreenhouseConfigSchema(int versionKey, @Nullable Schema parent, Map<String, TypeTemplateBuilder> entries) {
        this.parent = parent;
        this.entries = entries;

        // Impl's registerTypes reads parent and entries through this enclosing instance, so both
        // are assigned first.
        schema = new Impl(versionKey, parent, this);
    }

    @SuppressWarnings("unchecked")
    private boolean isRecursive() {
        if (parent == null) {
            return true;
        }

        if (parent instanceof Impl parentSchema) {

            Set<Map.Entry<String, TypeTemplateBuilder>> parentFields = parentSchema.root.entries.entrySet();

            // skip if filter can't be applied
            if (entries.isEmpty() || entries.equals(parentFields)) {
                return true;
            }

            // only allow recursion if every parent field is present here unchanged
            int matches = 0;
            for (Map.Entry<String, TypeTemplateBuilder> parentField : parentFields) {
                if (!entries.containsKey(parentField.getKey())) {
                    continue;
                }

                if (entries.get(parentField.getKey()).equals(parentField.getValue())) {
                    matches += 1;
                }
            }

            return matches == parentFields.size();
        }

        return false;
    }

    private Supplier<TypeTemplate> buildTemplate() {
        // With no fields, every key is kept as the remainder.
        if (entries.isEmpty()) return DSL::remainder;
        TypeTemplate first = null;
        // The first field is passed separately from the rest.
        TypeTemplate[] others = new TypeTemplate[entries.size() - 1];
        int index = 0;

        // Example: fields a, b, c give first = a and others = [b, c]; builders are built here, not
        // inside the supplier.
        for (Map.Entry<String, TypeTemplateBuilder> entry : entries.entrySet()) {
            var field = DSL.field(entry.getKey(), entry.getValue().build());
            if (index == 0) {
                first = field;
            } else {
                others[index - 1] = field;
            }
            index++;
        }

        // The loop reassigns first, so the lambda captures this final copy.
        TypeTemplate finalFirst = first;

        return () -> DSL.allWithRemainder(finalFirst, others);
    }

    /**
     * Inner class: GreenhouseConfigSchema.this and root both refer to the wrapping instance, and
     * child schemas read its entries through root.
     */
    public class Impl extends Schema {
        public final GreenhouseConfigSchema root;

        public Impl(int versionKey, @Nullable Schema parent, GreenhouseConfigSchema root) {
            super(versionKey, parent);

            this.root = root;
        }

        @Override
        public void registerTypes(Schema schema, Map<String, Supplier<TypeTemplate>> entityTypes,
                                              Map<String, Supplier<TypeTemplate>> blockEntityTypes) {

            // register types from parent to avoid breaking the rest of the schema
            if (GreenhouseConfigSchema.this.parent != null) {
                super.registerTypes(schema, entityTypes, blockEntityTypes);
            }

            schema.registerType(GreenhouseConfigSchema.this.isRecursive(), GreenhouseConfigDFUTypeReferences.CONFIG,
                    GreenhouseConfigSchema.this.buildTemplate());
        }

        /**
         * Config schemas declare no entity types.
         */
        public Map<String, Supplier<TypeTemplate>> registerEntities(Schema schema) {
            return Collections.emptyMap();
        }

        public Map<String, Supplier<TypeTemplate>> registerBlockEntities(Schema schema) {
            return Collections.emptyMap();
        }
    }
}
