/**
 * Makes types in this package non-null unless annotated Nullable.
 */
@NullMarked
package lgbt.greenhouse.config.api.v3.registry;

import org.jspecify.annotations.NullMarked;
