// Stand-in for the Polyamory library's CommentedValueWithoutInternal: written from this project's callers, not the real library.
package lgbt.greenhouse.polyamory.dfu.impl;

import java.util.List;

import lgbt.greenhouse.polyamory.dfu.api.codec.CommentedValue;

/**
 * A commented value that holds only the comments and the value, not the element they came from.
 */
public record CommentedValueWithoutInternal<T>(List<CommentedValue.EntryComments> comments, T value) implements CommentedValue<T> {

    public CommentedValueWithoutInternal {
        comments = List.copyOf(comments);
    }

    @Override
    public CommentedValue<T> copyReplacingValue(T value) {
        return new CommentedValueWithoutInternal<>(this.comments, value);
    }
}
