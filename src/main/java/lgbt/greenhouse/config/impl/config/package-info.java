/**
 * Makes types here non-null by default and marks them internal API.
 */
@NullMarked
@ApiStatus.Internal
package lgbt.greenhouse.config.impl.config;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;
