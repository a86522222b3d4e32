/**
 * Marks this builder package internal, with types non-null unless annotated.
 */
@NullMarked
@ApiStatus.Internal
package lgbt.greenhouse.config.impl.config.builder;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;
