/**
 * Makes the Fabric entrypoint package null-marked by default and internal-only.
 */
@NullMarked
@ApiStatus.Internal
package lgbt.greenhouse.config.impl.fabric;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;
