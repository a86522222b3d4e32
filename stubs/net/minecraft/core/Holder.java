// Stand-in for Minecraft's Holder: a plain stand-in of the host so this project's code can run, written from its callers.
package net.minecraft.core;

import com.mojang.datafixers.util.Either;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Holders of registry values, where a Reference keeps its key, its value and the tags its registry
 * binds to it; in this stub a Reference is always bound and components() is always empty, while in
 * Minecraft a reference can be unbound and a bound one returns the data components given to it.
 */
public interface Holder<T> {
	T value();

	boolean isBound();

	boolean areComponentsBound();

	boolean is(Identifier id);

	boolean is(ResourceKey<T> key);

	boolean is(Predicate<ResourceKey<T>> predicate);

	boolean is(TagKey<T> tag);

	boolean is(Holder<T> holder);

	Stream<TagKey<T>> tags();

	DataComponentMap components();

	Either<ResourceKey<T>, T> unwrap();

	Optional<ResourceKey<T>> unwrapKey();

	Kind kind();

	boolean canSerializeIn(HolderOwner<T> owner);

	enum Kind {
		REFERENCE,
		DIRECT
	}

	/** An entry of a registry: its key, its value and the tags the registry bound it to. */
	class Reference<T> implements Holder<T> {
		private final HolderOwner<T> owner;
		private final ResourceKey<T> key;
		private final T value;
		final Set<TagKey<T>> tags = new HashSet<>();

		Reference(HolderOwner<T> owner, ResourceKey<T> key, T value) {
			this.owner = owner;
			this.key = key;
			this.value = value;
		}

		public ResourceKey<T> key() {
			return this.key;
		}

		@Override
		public T value() {
			return this.value;
		}

		@Override
		public boolean isBound() {
			return true;
		}

		@Override
		public boolean areComponentsBound() {
			return true;
		}

		@Override
		public boolean is(Identifier id) {
			return this.key.identifier().equals(id);
		}

		@Override
		public boolean is(ResourceKey<T> key) {
			return this.key.equals(key);
		}

		@Override
		public boolean is(Predicate<ResourceKey<T>> predicate) {
			return predicate.test(this.key);
		}

		@Override
		public boolean is(TagKey<T> tag) {
			return this.tags.contains(tag);
		}

		@Override
		public boolean is(Holder<T> holder) {
			return holder.unwrapKey().map(this.key::equals).orElse(false);
		}

		@Override
		public Stream<TagKey<T>> tags() {
			return this.tags.stream();
		}

		@Override
		public DataComponentMap components() {
			return DataComponentMap.EMPTY;
		}

		@Override
		public Either<ResourceKey<T>, T> unwrap() {
			return Either.left(this.key);
		}

		@Override
		public Optional<ResourceKey<T>> unwrapKey() {
			return Optional.of(this.key);
		}

		@Override
		public Kind kind() {
			return Kind.REFERENCE;
		}

		@Override
		public boolean canSerializeIn(HolderOwner<T> owner) {
			return this.owner.canSerializeIn(owner);
		}

		@Override
		public String toString() {
			return "Reference{" + this.key + "=" + this.value + "}";
		}
	}
}
