/*
 * Deletes one or more dotted config keys during a data fix, applying removeDynamicValue to each
 * key in the given order, each call working on the result of the previous removal.
 */
package lgbt.greenhouse.config.api.v3.dfu.fix;

import com.mojang.datafixers.DataFix;
import com.mojang.datafixers.TypeRewriteRule;
import com.mojang.datafixers.schemas.Schema;
import com.mojang.serialization.Dynamic;

import java.util.Arrays;
import java.util.stream.Stream;

import lgbt.greenhouse.config.api.v3.dfu.GreenhouseConfigDFUTypeReferences;
import lgbt.greenhouse.config.impl.dfu.DataFixDynamicImplHelper;

public class GreenhouseConfigRemoveFieldsFix extends DataFix {

	private final String[] toRemove;

	private GreenhouseConfigRemoveFieldsFix(Schema outputSchema, String[] toRemove) {
		// Passing true marks the fix as able to change the config type between schemas.
		super(outputSchema, true);
		this.toRemove = toRemove;
	}

	public static GreenhouseConfigRemoveFieldsFix create(Schema outputSchema, String toRemove, String... others) {
		// The required first key and the varargs are joined into one array; a duplicate key is
		// kept and simply removed again.
		return new GreenhouseConfigRemoveFieldsFix(outputSchema, Stream.concat(Stream.of(toRemove), Arrays.stream(others)).toArray(String[]::new));
	}

	@Override
	protected TypeRewriteRule makeRule() {
		return this.writeFixAndRead("Remove config fields [" + String.join(", ", this.toRemove) + "]",
				this.getInputSchema().getType(GreenhouseConfigDFUTypeReferences.CONFIG),
				this.getOutputSchema().getType(GreenhouseConfigDFUTypeReferences.CONFIG),
				dynamic -> {
					Dynamic<?> returnValue = dynamic;
					for (String key : this.toRemove) {
						returnValue = DataFixDynamicImplHelper.removeDynamicValue(key, returnValue);
					}
					return returnValue;
				});
	}
}
