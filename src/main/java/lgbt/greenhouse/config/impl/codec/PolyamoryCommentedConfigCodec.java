package lgbt.greenhouse.config.impl.codec;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lgbt.greenhouse.polyamory.core.api.PolyamoryElement;
import lgbt.greenhouse.polyamory.dfu.api.codec.CommentedValue;
import lgbt.greenhouse.polyamory.dfu.impl.CommentedValueWithoutInternal;

/**
 * Wraps a config codec so the comments in a Polyamory file survive a save. Decode collects them by
 * entry path; encode puts them back on their entries, after which the inner codec's own lines are added.
 */
public class PolyamoryCommentedConfigCodec<C> implements Codec<CommentedValue<C>> {
    private final Codec<C> codec;

    public PolyamoryCommentedConfigCodec(Codec<C> codec) {
        this.codec = codec;
    }

    @Override
    public <T> DataResult<Pair<CommentedValue<C>, T>> decode(DynamicOps<T> ops, T input) {
        List<CommentedValue.EntryComments> comments = new ArrayList<>();
        if (input instanceof PolyamoryElement<?> element) {
            collectComments(element, List.of(), comments);
        }
        // Errors and partial values pass through as the inner codec gave them.
        return this.codec.decode(ops, input).map(pair ->
                Pair.<CommentedValue<C>, T>of(new CommentedValueWithoutInternal<>(comments, pair.getFirst()), pair.getSecond()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> DataResult<T> encode(CommentedValue<C> input, DynamicOps<T> ops, T prefix) {
        return this.codec.encode(input.value(), ops, prefix).map(encoded -> {
            if (!(encoded instanceof PolyamoryElement<?> element) || input.comments().isEmpty()) {
                return encoded;
            }
            Map<List<String>, List<String>> kept = new HashMap<>();
            input.comments().forEach(entry -> kept.put(entry.path(), entry.comments()));
            return (T) restoreComments(element, List.of(), kept);
        });
    }

    private static void collectComments(PolyamoryElement<?> element, List<String> path, List<CommentedValue.EntryComments> into) {
        if (!element.comments().isEmpty()) {
            into.add(new CommentedValue.EntryComments(path, element.comments()));
        }
        Map<String, PolyamoryElement<?>> map = element.asMap();
        List<PolyamoryElement<?>> list = element.asList();
        if (map != null) {
            map.forEach((key, value) -> collectComments(value, child(path, key), into));
        } else if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                collectComments(list.get(i), child(path, Integer.toString(i)), into);
            }
        }
    }

    /**
     * Rebuilds the tree, giving each entry the comments kept for its path followed by its own, each
     * line once. Kept comments for paths that are gone are dropped.
     */
    private static PolyamoryElement<?> restoreComments(PolyamoryElement<?> element, List<String> path, Map<List<String>, List<String>> kept) {
        PolyamoryElement<?> result = element;
        Map<String, PolyamoryElement<?>> map = element.asMap();
        List<PolyamoryElement<?>> list = element.asList();
        if (map != null) {
            Map<String, PolyamoryElement<?>> entries = new LinkedHashMap<>();
            map.forEach((key, value) -> entries.put(key, restoreComments(value, child(path, key), kept)));
            result = PolyamoryElement.ofMap(entries).withComments(element.comments());
        } else if (list != null) {
            List<PolyamoryElement<?>> items = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                items.add(restoreComments(list.get(i), child(path, Integer.toString(i)), kept));
            }
            result = PolyamoryElement.ofList(items).withComments(element.comments());
        }
        List<String> comments = kept.get(path);
        if (comments == null) {
            return result;
        }
        // A line read from the file keeps its "//" marker; the codec's own lines come without one.
        List<String> merged = new ArrayList<>(comments);
        result.comments().stream().filter(line -> comments.stream().noneMatch(keptLine ->
                keptLine.equals(line) || keptLine.replaceFirst("^//\\s?", "").equals(line))).forEach(merged::add);
        return result.withComments(merged);
    }

    private static List<String> child(List<String> path, String segment) {
        List<String> child = new ArrayList<>(path);
        child.add(segment);
        return child;
    }
}
