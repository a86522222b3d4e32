/*
 * Decodes a config file's metadata; a missing schema_version key yields an empty Optional rather
 * than a failure.
 */
package lgbt.greenhouse.config.impl.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

public record MetaFileData(Optional<Integer> schemaVersion) {
	public static final Codec<MetaFileData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
	    Codec.INT.optionalFieldOf("schema_version").forGetter(MetaFileData::schemaVersion)
	).apply(inst, MetaFileData::new));
}
