/**
 * Marks the data fixer builder package internal, non-null by default.
 */
@NullMarked
@ApiStatus.Internal
package lgbt.greenhouse.config.impl.dfu.builder;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;
