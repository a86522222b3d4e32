// Stand-in for Minecraft's RandomSource: a plain stand-in of the host so this project's code can run, written from its callers.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
	int nextInt(int bound);

	static RandomSource create() {
		return new Random()::nextInt;
	}
}
