package lgbt.greenhouse.config.api.v3.registry;

import com.google.common.collect.ImmutableList;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import lgbt.greenhouse.config.impl.GreenhouseConfigConstants;
import lgbt.greenhouse.config.impl.codec.LateHolderSetCodec;
import lgbt.greenhouse.config.impl.codec.network.LateHolderSetStreamCodec;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderOwner;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Holds a reference to a registry tag that has not yet loaded.
 *
 * <p>The holder set will then have to be populated after the registry has finished loading its entries.
 * Until the holder set has been populated, anything involving the underlying entry will fail.
 */
public class LateHolderSet<T> implements HolderSet<T> {
	private static final Logger LOGGER = GreenhouseConfigConstants.getLogger("LateHolderSet");
	private final ResourceKey<? extends Registry<T>> registry;
	/**
	 * Kept in insertion order: tags on the left, single elements on the right.
	 */
	private final List<Either<TagKey<T>, ResourceKey<T>>> values;
	/**
	 * Null until populated and after depopulate.
	 */
	private @Nullable List<Holder<T>> holders;

	private LateHolderSet(ResourceKey<? extends Registry<T>> registry, List<Either<TagKey<T>, ResourceKey<T>>> values) {
		this.registry = registry;
		this.values = values;
	}

	/**
	 * Creates a codec that can serialize to a late holder set.
	 *
	 * @param registry the registry to create codecs for
	 * @param <T> the type contained in the registry
	 * @return the created codec
	 */
	public static <T> Codec<HolderSet<T>> codec(ResourceKey<? extends Registry<T>> registry) {
		return new LateHolderSetCodec<>(registry);
	}

	/**
	 * Creates a stream codec that can serialize to a late holder set.
	 *
	 * @param registry the registry to create codecs for
	 * @param <T> the type contained in the registry
	 * @return the created stream codec
	 */
	public static <T> StreamCodec<ByteBuf, HolderSet<T>> streamCodec(ResourceKey<? extends Registry<T>> registry) {
		return new LateHolderSetStreamCodec<>(registry);
	}

	/**
	 * Creates a late holder set.
	 *
	 * <p>Late holders sets must be populated after the registry has been populated to
	 * truly use the value they represent.
	 *
	 * @param <T> type of the registry
	 * @return created holder set
	 */
	public static <T> Builder<T> builder(ResourceKey<? extends Registry<T>> registry) {
		return new Builder<>(registry);
	}

	/**
	 * Populates a holder set based of the holder set implementation.
	 *
	 * <p>If the holder set is {@link LateHolderSet}, the holder set will attempt to resolve the tag key it represents.
	 * Otherwise, no operation is performed.
	 *
	 * @param holder holder set to populate
	 * @param registries registries to populate holder set against
	 * @param <T> type of the registry
	 */
	public static <T> void populate(HolderSet<T> holder, HolderLookup.Provider registries) {
		if (holder instanceof LateHolderSet<T> lateHolder) {
			lateHolder.populate(registries);
		}
	}

	/**
	 * Depopulates a holder set based of the holder set implementation.
	 *
	 * <p>If the holder is {@link LateHolderSet}, the holder will attempt to discard the tag key it represents.
	 * Otherwise, no operation is performed.
	 *
	 * @param holder holder to depopulate
	 * @param <T> type of the registry
	 */
	public static <T> void depopulate(HolderSet<T> holder) {
		if (holder instanceof LateHolderSet<T> lateHolder) {
			lateHolder.depopulate();
		}
	}

	@Override
	public @NonNull Stream<Holder<T>> stream() {
		if (!this.isBound()) {
			return Stream.empty();
		}

		return this.holders.stream();
	}

	@Override
	public int size() {
		if (!this.isBound()) {
			return 0;
		}

		return this.holders.size();
	}

	@Override
	public boolean isBound() {
		// Bound as soon as a populate gets past the registry lookup, even if every entry failed;
		// the list is then empty.
		return this.holders != null;
	}

	@Override
	public @NonNull Either<TagKey<T>, List<Holder<T>>> unwrap() {
		if (!this.isBound()) {
			// Throws while unbound; once bound it always returns the flattened list, never a tag
			// key.
			throw new NullPointerException("LateHolderSet is not bound");
		}

		return Either.right(this.holders);
	}

	@Override
	public Optional<Holder<T>> getRandomElement(@NonNull RandomSource randomSource) {
		if (!this.isBound()) {
			return Optional.empty();
		}

		// Empty when the resolved list is empty.
		return Util.getRandomSafe(this.holders, randomSource);
	}

	@Override
	public Holder<T> get(int i) {
		if (!this.isBound()) {
			// Throws while unbound; out-of-range indexes fail in the list.
			throw new NullPointerException("LateHolderSet is not bound");
		}

		return this.holders.get(i);
	}

	@Override
	public boolean contains(@NonNull Holder<T> holder) {
		if (!this.isBound()) {
			return false;
		}

		return this.holders.contains(holder);
	}

	@Override
	public boolean canSerializeIn(@NonNull HolderOwner<T> holderOwner) {
		return true;
	}

	@Override
	public Optional<TagKey<T>> unwrapKey() {
		// Always empty, even when built from a single tag, because the resolved list is what gets
		// exposed.
		return Optional.empty();
	}

	@Override
	public @NonNull Iterator<Holder<T>> iterator() {
		if (!this.isBound()) {
			return Collections.emptyIterator();
		}

		return this.holders.iterator();
	}

	/**
	 * The keys as declared to the builder, not the resolved holders.
	 */
	public List<Either<TagKey<T>, ResourceKey<T>>> getKeys() {
		return this.values;
	}

	public static class Builder<T> {
		private final ResourceKey<? extends Registry<T>> registry;
		/**
		 * Keeps call order and duplicates across addElements and addTags.
		 */
		private final ImmutableList.Builder<Either<TagKey<T>, ResourceKey<T>>> listBuilder = ImmutableList.builder();

		public Builder(ResourceKey<? extends Registry<T>> registry) {
			this.registry = registry;
		}

		@SafeVarargs
		public final Builder<T> addElements(ResourceKey<T>... keys) {
			this.listBuilder.addAll(Arrays.stream(keys).map(Either::<TagKey<T>, ResourceKey<T>>right).toList());
			return this;
		}

		@SafeVarargs
		public final Builder<T> addTags(TagKey<T>... tags) {
			this.listBuilder.addAll(Arrays.stream(tags).map(Either::<TagKey<T>, ResourceKey<T>>left).toList());
			return this;
		}

		public LateHolderSet<T> build() {
			return new LateHolderSet<>(this.registry, this.listBuilder.build());
		}
	}

	@ApiStatus.Internal
	public void populate(HolderLookup.Provider registries) {
		// A new builder on each populate, so repopulating does not append to the old list.
		ImmutableList.Builder<Holder<T>> immutableList = ImmutableList.builder();
		Optional<? extends HolderLookup.RegistryLookup<T>> optionalRegistry = registries.lookup(this.registry);

		if (optionalRegistry.isEmpty()) {
			// Returns before assigning, so the set keeps whatever state it had, unbound if never
			// populated.
			LOGGER.error("Could not find registry '{}'", this.registry.identifier());
			return;
		}

		HolderLookup.RegistryLookup<T> registry = optionalRegistry.get();

		List<String> errors = new ArrayList<>();

		for (Either<TagKey<T>, ResourceKey<T>> value : this.values) {
			// Tags are expanded into their members at population time, and a single element
			// becomes a one-entry list. Members are not deduplicated: a tag with 3 members plus
			// one element already in it gives size 4.
			DataResult<List<Holder<T>>> holders = value.map(
					tagKey -> registry.get(tagKey)
							.map(holderSet -> DataResult.success(holderSet.stream().toList()))
							.orElse(DataResult.error(() -> "\t - Failed to find tag '" + tagKey.location() + "' in registry '" + tagKey.registry() + "'")),
					resourceKey -> registry.get(resourceKey)
							.map(holder -> DataResult.success(List.<Holder<T>>of(holder)))
							.orElse(DataResult.error(() -> "\t - Failed to find value '" + resourceKey.identifier() + "' in registry '" + resourceKey.registry() + "'"))
			);

			// A missing tag or element is recorded and skipped; the rest still resolve.
			if (holders.isError()) {
				errors.add(holders.error().orElseThrow().message());
				continue;
			}

			immutableList.addAll(holders.getOrThrow());
		}

		// Errors are collected and logged after the loop, one line each with a tab-dash prefix.
		if (!errors.isEmpty()) {
			for (String error : errors) {
				LOGGER.error(error);
			}
		}

		// Assigned only after the whole loop, replacing any earlier list.
		this.holders = immutableList.build();
	}

	@ApiStatus.Internal
	public void depopulate() {
		this.holders = null;
	}
}
