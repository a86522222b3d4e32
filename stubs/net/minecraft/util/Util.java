// Stand-in for Minecraft's Util: a plain stand-in of the host so this project's code can run, written from its callers.
package net.minecraft.util;

import java.util.List;
import java.util.Optional;

public final class Util {
	private Util() {
	}

	public static <T> Optional<T> getRandomSafe(List<T> list, RandomSource random) {
		return list.isEmpty() ? Optional.empty() : Optional.of(list.get(random.nextInt(list.size())));
	}
}
