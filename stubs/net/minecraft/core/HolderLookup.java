// Stand-in for Minecraft's HolderLookup: a plain stand-in of the host so this project's code can run, written from its callers.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface HolderLookup<T> {
	Optional<Holder.Reference<T>> get(ResourceKey<T> key);

	Optional<HolderSet.Named<T>> get(TagKey<T> tag);

	interface RegistryLookup<T> extends HolderLookup<T>, HolderOwner<T> {
		ResourceKey<? extends Registry<T>> key();
	}

	interface Provider {
		<T> Optional<? extends RegistryLookup<T>> lookup(ResourceKey<? extends Registry<T>> registryKey);
	}
}
