// Stand-in for the Polyamory library's PolyamoryElement: written from this project's callers, not the real library.
package lgbt.greenhouse.polyamory.core.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * An immutable JSON-like tree node: null, Boolean, Number, String, a list of elements or an
 * insertion-ordered map of elements. Its comments stand above it where it is a map entry or list
 * item. A comment read from a file keeps its markers; one without markers is plain text.
 */
public final class PolyamoryElement<T> {
    private final @Nullable T value;
    private final List<String> comments;

    private PolyamoryElement(@Nullable T value, List<String> comments) {
        this.value = value;
        this.comments = List.copyOf(comments);
    }

    public static PolyamoryElement<Void> ofNull() {
        return new PolyamoryElement<>(null, List.of());
    }

    public static PolyamoryElement<Boolean> of(boolean value) {
        return new PolyamoryElement<>(value, List.of());
    }

    public static PolyamoryElement<Number> of(Number value) {
        return new PolyamoryElement<>(value, List.of());
    }

    public static PolyamoryElement<String> of(String value) {
        return new PolyamoryElement<>(value, List.of());
    }

    public static PolyamoryElement<List<PolyamoryElement<?>>> ofList(List<? extends PolyamoryElement<?>> items) {
        return new PolyamoryElement<>(List.copyOf(items), List.of());
    }

    public static PolyamoryElement<Map<String, PolyamoryElement<?>>> ofMap(Map<String, ? extends PolyamoryElement<?>> entries) {
        return new PolyamoryElement<>(Collections.unmodifiableMap(new LinkedHashMap<>(entries)), List.of());
    }

    public @Nullable T value() {
        return this.value;
    }

    public List<String> comments() {
        return this.comments;
    }

    public PolyamoryElement<T> withComments(List<String> comments) {
        return new PolyamoryElement<>(this.value, comments);
    }

    /** The entries when this is a map, else null. */
    @SuppressWarnings("unchecked")
    public @Nullable Map<String, PolyamoryElement<?>> asMap() {
        return this.value instanceof Map ? (Map<String, PolyamoryElement<?>>) this.value : null;
    }

    /** The items when this is a list, else null. */
    @SuppressWarnings("unchecked")
    public @Nullable List<PolyamoryElement<?>> asList() {
        return this.value instanceof List ? (List<PolyamoryElement<?>>) this.value : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PolyamoryElement<?> other && Objects.equals(this.value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.value);
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }
}
