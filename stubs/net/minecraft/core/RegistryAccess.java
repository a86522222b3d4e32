// Stand-in for Minecraft's RegistryAccess: a plain stand-in of the host so this project's code can run, written from its callers.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
	static RegistryAccess of(MappedRegistry<?>... registries) {
		Map<ResourceKey<?>, MappedRegistry<?>> byKey = new HashMap<>();

		for (MappedRegistry<?> registry : registries) {
			byKey.put(registry.key(), registry);
		}

		return new RegistryAccess() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> Optional<? extends HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<T>> registryKey) {
				return Optional.ofNullable((HolderLookup.RegistryLookup<T>) byKey.get(registryKey));
			}
		};
	}
}
