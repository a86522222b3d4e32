// Stand-in for Minecraft's HolderOwner: a plain stand-in of the host so this project's code can run, written from its callers.
package net.minecraft.core;

public interface HolderOwner<T> {
	default boolean canSerializeIn(HolderOwner<T> owner) {
		return owner == this;
	}
}
