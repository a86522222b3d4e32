@NullMarked
package lgbt.greenhouse.config.api.v3.lang;

import org.jspecify.annotations.NullMarked;
