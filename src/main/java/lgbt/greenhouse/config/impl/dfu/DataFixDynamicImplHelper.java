/*
 * Static helpers that edit nested Dynamic values addressed by dotted keys. setupDynamicDeque
 * collects the parent maps along a key's path, and setDynamicValueRecursive consumes that deque to
 * rebuild each parent around the new value. removeDynamicValue drops a leaf and then any parent
 * left as an empty map. Each edit returns a new root.
 */
package lgbt.greenhouse.config.impl.dfu;

import com.mojang.serialization.Dynamic;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Optional;

public class DataFixDynamicImplHelper {
    /**
     * Expects the deque from setupDynamicDeque for the same key and empties it from the back. For
     * a.b.c with deque [A, B], it sets c in B, then sets b in A to that result, then sets a in
     * existing.
     */
    public static Dynamic<?> setDynamicValueRecursive(String[] splitKey, Deque<Dynamic<?>> deque, Dynamic<?> existing, Dynamic<?> value) {
        Dynamic<?> current = value;
        for (var i = splitKey.length - 1; i > 0; i--) {
            var key = splitKey[i];
            var operated = deque.removeLast();
            current = operated.set(key, current);
        }
        return existing.set(splitKey[0], current);
    }

    /**
     * Walks down the path recording each map it finds, stopping early if a key is missing. It
     * removes the last key from the deepest map, then climbs back up, setting each rebuilt child
     * into its parent.
     */
    public static Dynamic<?> removeDynamicValue(String oldKey, Dynamic<?> dynamic) {
        var split = splitKey(oldKey);
        Deque<Dynamic<?>> deque = new ArrayDeque<>();
        deque.addLast(dynamic);

        // Fill deque
        var current = dynamic;
        for (var i = 0; i < split.length; i++) {
            var key = split[i];
            if (i == split.length - 1) {
                var last = deque.removeLast();
                var removed = last.remove(key);
                deque.addLast(removed);
                current = removed;
                break;
            }
            Optional<? extends Dynamic<?>> optional = current.get(key).result();
            if (optional.isEmpty()) {
                break;
            }
            var traced = optional.get();
            current = traced;
            deque.add(traced);
        }

        // Drain deque
        for (var i = deque.size() - 1; i >= 0; i--) {
            var last = deque.removeLast();
            var key = split[i];
            Dynamic<?> traced;
            // A child that is now an empty map, or absent, is removed from its parent. So removing
            // a.b.c where c was b's only entry also removes b, and removes a too if b was its only
            // entry.
            if (last.get(key).orElseEmptyMap().getMapValues().getOrThrow().isEmpty()) {
                traced = last.remove(key);
            } else {
                traced = last;
            }

            if (!deque.isEmpty()) {
                var toReplace = deque.removeLast();
                var replaceWith = toReplace.set(split[i - 1], traced);
                deque.addLast(replaceWith);
            }

            current = traced;
        }
        return current;
    }

    public static Deque<Dynamic<?>> setupDynamicDeque(String[] splitKey, Dynamic<?> dynamic) {
        Deque<Dynamic<?>> deque = new ArrayDeque<>();
        Dynamic<?> current = dynamic;
        for (var i = 0; i < splitKey.length - 1; i++) {
            var key = splitKey[i];
            // Each parent is taken from the one before it, so the deque follows the key's path.
            current = current.get(key).orElseEmptyMap();
            deque.add(current);
        }
        return deque;
    }

    /**
     * Splits on dots not preceded by a backslash, and unescapes the dots kept in a segment, so
     * a\.b.c gives ["a.b", "c"].
     */
    public static String[] splitKey(String key) {
        return Arrays.stream(key.split("(?<!\\\\)\\.")).map(segment -> segment.replace("\\.", ".")).toArray(String[]::new);
    }
}
