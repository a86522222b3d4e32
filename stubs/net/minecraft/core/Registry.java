// Stand-in for Minecraft's Registry: a plain stand-in of the host so this project's code can run, written from its callers.
package net.minecraft.core;

public interface Registry<T> extends HolderLookup.RegistryLookup<T> {
}
