package lgbt.greenhouse.config.api.v3.registry;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import lgbt.greenhouse.config.impl.GreenhouseConfigConstants;
import lgbt.greenhouse.config.impl.codec.LateHolderCodec;
import lgbt.greenhouse.config.impl.codec.network.LateHolderStreamCodec;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderOwner;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Holds a reference to a registry entry that has not yet loaded.
 *
 * <p>The holder will then have to be populated after the registry has finished loading its entries.
 * Until the holder has been populated, anything involving the underlying entry will fail.
 */
public class LateHolder<T> implements Holder<T> {
	private static final Logger LOGGER = GreenhouseConfigConstants.getLogger("LateHolder");
	private final ResourceKey<T> key;
	/**
	 * Null until populate succeeds and after depopulate.
	 */
	private @Nullable Holder<T> holder;

	public LateHolder(ResourceKey<T> key) {
		this.key = key;
	}

	/**
	 * Creates a codec that can serialize to a late holder.
	 *
	 * @param registry the registry to create codecs for
	 * @param <T> the type contained in the registry
	 * @return the created codec
	 */
	public static <T> Codec<Holder<T>> codec(ResourceKey<? extends Registry<T>> registry) {
		return new LateHolderCodec<>(registry);
	}

	/**
	 * Creates a stream codec that can serialize to a late holder.
	 *
	 * @param registry the registry to create codecs for
	 * @param <T> the type contained in the registry
	 * @return the created stream codec
	 */
	public static <T> StreamCodec<ByteBuf, Holder<T>> streamCodec(ResourceKey<? extends Registry<T>> registry) {
		return new LateHolderStreamCodec<>(registry);
	}

	/**
	 * Creates a late holder.
	 *
	 * <p>Late holders must be populated after the registry has been populated to
	 * truly use the value they represent.
	 *
	 * @param key key of the registry entry this holder refers to
	 * @param <T> type of the registry
	 * @return created holder
	 */
	public static <T> LateHolder<T> create(ResourceKey<T> key) {
		return new LateHolder<>(key);
	}

	/**
	 * Populates a holder based of the holder implementation.
	 *
	 * <p>If the holder is {@link LateHolder}, the holder will attempt to resolve the value it represents.
	 * Otherwise, no operation is performed.
	 *
	 * @param holder holder to populate
	 * @param registries registries to populate holder against
	 * @param <T> type of the registry
	 */
	public static <T> void populate(Holder<T> holder, HolderLookup.Provider registries) {
		// Holders of any other type are left untouched.
		if (holder instanceof LateHolder<T> lateHolder) {
			lateHolder.populate(registries);
		}
	}

	/**
	 * Depopulates a holder based of the holder implementation.
	 *
	 * <p>If the holder is {@link LateHolder}, the holder will attempt to discard the value it represents.
	 * Otherwise, no operation is performed.
	 *
	 * @param holder holder to depopulate
	 * @param <T> type of the registry
	 */
	public static <T> void depopulate(Holder<T> holder) {
		if (holder instanceof LateHolder<T> lateHolder) {
			lateHolder.depopulate();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public T value() {
		// Throws until populate has found the entry and the found reference is itself bound; the
		// message names both the key and its registry.
		if (!this.isBound()) {
			throw new IllegalStateException("Trying to access unbound value '" + this.key.identifier() + "' from registry " + this.key.registry());
		} else {
			return (T) this.holder.value();
		}
	}

	@Override
	public boolean isBound() {
		// Both parts are needed: a reference may be stored before its own value is bound.
		return this.holder != null && this.holder.isBound();
	}

	@Override
	public boolean areComponentsBound() {
		return this.holder != null && this.holder.areComponentsBound();
	}

	@Override
	public boolean is(@NonNull Identifier id) {
		// While unbound every is check returns false, even is(key) for this holder's own key.
		if (!this.isBound()) {
			return false;
		} else {
			return this.holder.is(id);
		}
	}

	@Override
	public boolean is(@NonNull ResourceKey<T> key) {
		if (!this.isBound()) {
			return false;
		} else {
			return this.holder.is(key);
		}
	}

	@Override
	public boolean is(@NonNull Predicate<ResourceKey<T>> predicate) {
		if (!this.isBound()) {
			return false;
		} else {
			return this.holder.is(predicate);
		}
	}

	@Override
	public boolean is(@NonNull TagKey<T> tagKey) {
		if (!this.isBound()) {
			return false;
		} else {
			return this.holder.is(tagKey);
		}
	}

	@Override
	public boolean is(@NonNull Holder<T> holder) {
		if (!this.isBound()) {
			return false;
		} else {
			return this.holder.is(holder);
		}
	}

	@Override
	public @NonNull Stream<TagKey<T>> tags() {
		// Empty stream while unbound instead of an error.
		if (!this.isBound()) {
			return Stream.empty();
		} else {
			return this.holder.tags();
		}
	}

	@Override
	public @NonNull DataComponentMap components() {
		return this.holder.components();
	}

	@Override
	public @NonNull Either<ResourceKey<T>, T> unwrap() {
		// Always returns the key, even once populated, so serialization writes the key rather than
		// the resolved value.
		return Either.left(this.key);
	}

	@Override
	public Optional<ResourceKey<T>> unwrapKey() {
		// Always present, since the key is fixed at construction.
		return Optional.of(this.key);
	}

	@Override
	public @NonNull Kind kind() {
		// Reports REFERENCE whether or not it is populated.
		return Kind.REFERENCE;
	}

	@Override
	public boolean canSerializeIn(@NonNull HolderOwner<T> holderOwner) {
		// Accepts every owner, because only the key is written.
		return true;
	}

	public @NonNull ResourceKey<T> key() {
		return this.key;
	}

	@ApiStatus.Internal
	public void populate(HolderLookup.Provider registries) {
		Optional<? extends HolderLookup.RegistryLookup<T>> optionalRegistry = registries.lookup(this.key.registryKey());

		// A failed lookup returns before assigning, so any reference from an earlier populate
		// stays in place.
		if (optionalRegistry.isEmpty()) {
			LOGGER.error("Could not find registry '{}'", this.key.registry());
			return;
		}

		HolderLookup.RegistryLookup<T> registry = optionalRegistry.get();
		Optional<Reference<T>> value = registry.get(this.key);

		if (value.isEmpty()) {
			LOGGER.error("Could not get value {} from registry {}.", this.key.identifier(), this.key.registry());
			return;
		}

		// Replaces any earlier reference, so repopulating after a registry reload picks up the new
		// entry.
		this.holder = value.get();
	}

	@ApiStatus.Internal
	public void depopulate() {
		// Afterwards value() throws again and the is checks return false until the next populate.
		this.holder = null;
	}
}
