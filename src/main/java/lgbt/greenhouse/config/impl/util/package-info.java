/**
 * Util package types default to non-null and are marked internal.
 */
@NullMarked
@ApiStatus.Internal
package lgbt.greenhouse.config.impl.util;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;
