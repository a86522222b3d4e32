// Stand-in for Minecraft's DataComponentMap: a plain stand-in of the host so this project's code can run, written from its callers.
package net.minecraft.core.component;

public interface DataComponentMap {
	DataComponentMap EMPTY = new DataComponentMap() {
	};
}
