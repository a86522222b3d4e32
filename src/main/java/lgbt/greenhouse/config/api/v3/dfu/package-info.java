/**
 * Makes unannotated type uses in this package non-null under JSpecify.
 */
@NullMarked
package lgbt.greenhouse.config.api.v3.dfu;

import org.jspecify.annotations.NullMarked;
