// Stand-in for the Polyamory library's CommentedValue: written from this project's callers, not the real library.
package lgbt.greenhouse.polyamory.dfu.api.codec;

import java.util.List;

/**
 * A value with the comments found beside it in a file, keyed by entry path.
 */
public interface CommentedValue<T> {

    T value();

    List<EntryComments> comments();

    CommentedValue<T> copyReplacingValue(T value);

    /**
     * The comments standing on one entry. The path holds map keys, and list indexes as decimal
     * text; the root's path is empty.
     */
    record EntryComments(List<String> path, List<String> comments) {
        public EntryComments {
            path = List.copyOf(path);
            comments = List.copyOf(comments);
        }
    }
}
