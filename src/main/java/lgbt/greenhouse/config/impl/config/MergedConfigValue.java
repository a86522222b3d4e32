/*
 * Pairs a common config value with a sided config value.
 */
package lgbt.greenhouse.config.impl.config;

public record MergedConfigValue<Common, Sided>(Common common, Sided sided) {}
