/**
 * Makes types in this package non-null unless annotated otherwise, and marks them internal.
 */
@NullMarked
@ApiStatus.Internal
package lgbt.greenhouse.config.impl.platform;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;
