// Stand-in for the Polyamory library's PolyamoryOps: written from this project's callers, not the real library.
package lgbt.greenhouse.polyamory.dfu.api;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.core.api.PolyamoryFormat;

import org.jspecify.annotations.Nullable;

/**
 * DynamicOps over element trees, for one format. Merges keep the comments already on the map or
 * list and on the entries they replace.
 */
public abstract class PolyamoryOps<F extends PolyamoryFormat<F, O>, O extends PolyamoryOps<F, O>> implements DynamicOps<PolyamoryElement<?>> {

    public abstract F getFormat();

    @Override
    public PolyamoryElement<?> empty() {
        return PolyamoryElement.ofNull();
    }

    @Override
    public PolyamoryElement<?> createNumeric(Number value) {
        return PolyamoryElement.of(value);
    }

    @Override
    public PolyamoryElement<?> createString(String value) {
        return PolyamoryElement.of(value);
    }

    @Override
    public PolyamoryElement<?> createBoolean(boolean value) {
        return PolyamoryElement.of(value);
    }

    @Override
    public PolyamoryElement<?> createList(Stream<PolyamoryElement<?>> input) {
        return PolyamoryElement.ofList(input.toList());
    }

    @Override
    public PolyamoryElement<?> createMap(Stream<Pair<PolyamoryElement<?>, PolyamoryElement<?>>> map) {
        Map<String, PolyamoryElement<?>> entries = new LinkedHashMap<>();
        map.forEach(pair -> {
            if (!(pair.getFirst().value() instanceof String key)) {
                throw new IllegalArgumentException("Map key is not a string: " + pair.getFirst());
            }
            entries.put(key, entryValue(pair.getFirst(), pair.getSecond(), null));
        });
        return PolyamoryElement.ofMap(entries);
    }

    @Override
    public DataResult<Number> getNumberValue(PolyamoryElement<?> input) {
        return input.value() instanceof Number number ? DataResult.success(number) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(PolyamoryElement<?> input) {
        return input.value() instanceof String string ? DataResult.success(string) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(PolyamoryElement<?> input) {
        return input.value() instanceof Boolean bool ? DataResult.success(bool) : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<Stream<Pair<PolyamoryElement<?>, PolyamoryElement<?>>>> getMapValues(PolyamoryElement<?> input) {
        Map<String, PolyamoryElement<?>> map = input.asMap();
        if (map == null) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        return DataResult.success(map.entrySet().stream()
                .map(entry -> Pair.<PolyamoryElement<?>, PolyamoryElement<?>>of(this.createString(entry.getKey()), entry.getValue())));
    }

    @Override
    public DataResult<Stream<PolyamoryElement<?>>> getStream(PolyamoryElement<?> input) {
        List<PolyamoryElement<?>> list = input.asList();
        return list != null ? DataResult.success(list.stream()) : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<PolyamoryElement<?>> mergeToList(PolyamoryElement<?> list, PolyamoryElement<?> value) {
        List<PolyamoryElement<?>> items = list.value() == null ? List.of() : list.asList();
        if (items == null) {
            return DataResult.error(() -> "Not a list: " + list, list);
        }
        List<PolyamoryElement<?>> merged = new ArrayList<>(items);
        merged.add(value);
        return DataResult.success(PolyamoryElement.ofList(merged).withComments(list.comments()));
    }

    @Override
    public DataResult<PolyamoryElement<?>> mergeToMap(PolyamoryElement<?> map, PolyamoryElement<?> key, PolyamoryElement<?> value) {
        Map<String, PolyamoryElement<?>> entries = map.value() == null ? Map.of() : map.asMap();
        if (entries == null) {
            return DataResult.error(() -> "Not a map: " + map, map);
        }
        if (!(key.value() instanceof String name)) {
            return DataResult.error(() -> "Map key is not a string: " + key, map);
        }
        Map<String, PolyamoryElement<?>> merged = new LinkedHashMap<>(entries);
        merged.put(name, entryValue(key, value, entries.get(name)));
        return DataResult.success(PolyamoryElement.ofMap(merged).withComments(map.comments()));
    }

    @Override
    public PolyamoryElement<?> remove(PolyamoryElement<?> input, String key) {
        Map<String, PolyamoryElement<?>> map = input.asMap();
        if (map == null || !map.containsKey(key)) {
            return input;
        }
        Map<String, PolyamoryElement<?>> kept = new LinkedHashMap<>(map);
        kept.remove(key);
        return PolyamoryElement.ofMap(kept).withComments(input.comments());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> outOps, PolyamoryElement<?> input) {
        if (outOps instanceof PolyamoryOps) {
            return (U) input; // Same element type: keep the comments.
        }
        Object value = input.value();
        Map<String, PolyamoryElement<?>> map = input.asMap();
        List<PolyamoryElement<?>> list = input.asList();
        if (map != null) {
            return outOps.createMap(map.entrySet().stream()
                    .map(entry -> Pair.of(outOps.createString(entry.getKey()), this.convertTo(outOps, entry.getValue()))));
        } else if (list != null) {
            return outOps.createList(list.stream().map(item -> this.convertTo(outOps, item)));
        } else if (value instanceof Boolean bool) {
            return outOps.createBoolean(bool);
        } else if (value instanceof Number number) {
            return outOps.createNumeric(number);
        } else if (value instanceof String string) {
            return outOps.createString(string);
        }
        return outOps.empty();
    }

    /** The value's own comments win, then any on the key, then those of the entry it replaces. */
    private static PolyamoryElement<?> entryValue(PolyamoryElement<?> key, PolyamoryElement<?> value, @Nullable PolyamoryElement<?> replaced) {
        if (!value.comments().isEmpty()) {
            return value;
        } else if (!key.comments().isEmpty()) {
            return value.withComments(key.comments());
        }
        return replaced != null ? value.withComments(replaced.comments()) : value;
    }
}
