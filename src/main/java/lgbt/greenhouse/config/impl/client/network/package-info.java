/**
 * Marks the client networking package internal and non-null by default.
 */
@NullMarked
@ApiStatus.Internal
package lgbt.greenhouse.config.impl.client.network;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;
