/**
 * Makes this package's types null-marked by default and internal-only.
 */
@NullMarked
@ApiStatus.Internal
package lgbt.greenhouse.config.impl.dfu.builder.schema;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;
