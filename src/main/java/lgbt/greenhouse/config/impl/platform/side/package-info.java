/**
 * Types in the side package default to non-null and are internal.
 */
@NullMarked
@ApiStatus.Internal
package lgbt.greenhouse.config.impl.platform.side;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;
