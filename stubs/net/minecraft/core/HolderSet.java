// Stand-in for Minecraft's HolderSet: a plain stand-in of the host so this project's code can run, written from its callers.
package net.minecraft.core;

import com.mojang.datafixers.util.Either;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;

/**
 * Sets of holders, where Named is a registry tag that tests membership by asking the holder for
 * its tag; in this stub isBound is always true, while in Minecraft a named set stays unbound until
 * its contents are bound.
 */
public interface HolderSet<T> extends Iterable<Holder<T>> {
	Stream<Holder<T>> stream();

	int size();

	boolean isBound();

	Either<TagKey<T>, List<Holder<T>>> unwrap();

	Optional<Holder<T>> getRandomElement(RandomSource random);

	Holder<T> get(int index);

	boolean contains(Holder<T> holder);

	boolean canSerializeIn(HolderOwner<T> owner);

	Optional<TagKey<T>> unwrapKey();

	/** A tag bound in a registry, with its members. */
	class Named<T> implements HolderSet<T> {
		private final HolderOwner<T> owner;
		private final TagKey<T> key;
		final List<Holder<T>> contents;

		Named(HolderOwner<T> owner, TagKey<T> key, List<Holder<T>> contents) {
			this.owner = owner;
			this.key = key;
			this.contents = List.copyOf(contents);
		}

		@Override
		public Stream<Holder<T>> stream() {
			return this.contents.stream();
		}

		@Override
		public int size() {
			return this.contents.size();
		}

		@Override
		public boolean isBound() {
			return true;
		}

		@Override
		public Either<TagKey<T>, List<Holder<T>>> unwrap() {
			return Either.left(this.key);
		}

		@Override
		public Optional<Holder<T>> getRandomElement(RandomSource random) {
			return Util.getRandomSafe(this.contents, random);
		}

		@Override
		public Holder<T> get(int index) {
			return this.contents.get(index);
		}

		@Override
		public boolean contains(Holder<T> holder) {
			return holder.is(this.key);
		}

		@Override
		public boolean canSerializeIn(HolderOwner<T> owner) {
			return this.owner.canSerializeIn(owner);
		}

		@Override
		public Optional<TagKey<T>> unwrapKey() {
			return Optional.of(this.key);
		}

		@Override
		public Iterator<Holder<T>> iterator() {
			return this.contents.iterator();
		}
	}
}
