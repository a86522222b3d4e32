/**
 * Marks the implementation package as internal, with non-null types by default.
 */
@NullMarked
@ApiStatus.Internal
package lgbt.greenhouse.config.impl;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;
