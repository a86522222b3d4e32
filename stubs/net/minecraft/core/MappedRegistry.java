// Stand-in for Minecraft's MappedRegistry: a plain stand-in of the host so this project's code can run, written from its callers.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** An in-memory registry: entries by key, tags by tag key. */
public class MappedRegistry<T> implements Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<ResourceKey<T>, Holder.Reference<T>> entries = new LinkedHashMap<>();
	private final Map<TagKey<T>, HolderSet.Named<T>> tags = new HashMap<>();

	public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
	}

	public Holder.Reference<T> register(ResourceKey<T> key, T value) {
		if (this.entries.containsKey(key)) {
			throw new IllegalStateException("Duplicate registration of " + key);
		}

		Holder.Reference<T> reference = new Holder.Reference<>(this, key, value);
		this.entries.put(key, reference);
		return reference;
	}

	/** Binds (or rebinds) the tag to exactly these members. */
	public void bindTag(TagKey<T> tag, List<Holder<T>> holders) {
		HolderSet.Named<T> previous = this.tags.put(tag, new HolderSet.Named<>(this, tag, holders));

		if (previous != null) {
			previous.contents.forEach(holder -> {
				if (holder instanceof Holder.Reference<T> reference) reference.tags.remove(tag);
			});
		}

		holders.forEach(holder -> {
			if (holder instanceof Holder.Reference<T> reference) reference.tags.add(tag);
		});
	}

	@Override
	public ResourceKey<? extends Registry<T>> key() {
		return this.key;
	}

	@Override
	public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
		return Optional.ofNullable(this.entries.get(key));
	}

	@Override
	public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
		return Optional.ofNullable(this.tags.get(tag));
	}
}
