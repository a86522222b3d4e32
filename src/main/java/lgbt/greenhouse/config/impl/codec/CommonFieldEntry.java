/*
 * Gives a config field's default value and a getter from config C; castForList reinterprets the
 * value type as Object.
 */
package lgbt.greenhouse.config.impl.codec;

import java.util.function.Function;

public interface CommonFieldEntry<C, V> {
    V defaultValue();
    Function<C, V> getter();

    @SuppressWarnings("unchecked")
    default CommonFieldEntry<C, Object> castForList() {
        return (CommonFieldEntry<C, Object>) this;
    }
}
