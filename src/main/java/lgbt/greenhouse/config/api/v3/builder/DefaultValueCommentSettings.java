package lgbt.greenhouse.config.api.v3.builder;

/**
 * Whether a field's default value is added to its comment.
 */
public enum DefaultValueCommentSettings {
	/**
	 * Only the field's own comment is written.
	 */
	NONE
}
