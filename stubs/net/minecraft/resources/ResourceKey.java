// Stand-in for Minecraft's ResourceKey: a plain stand-in of the host so this project's code can run, written from its callers.
package net.minecraft.resources;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.Registry;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** An entry id inside a registry; registry keys themselves live in the "minecraft:root" registry. */
public final class ResourceKey<T> {
	private static final Identifier ROOT = Identifier.fromNamespaceAndPath("minecraft", "root");
	private final Identifier registry;
	private final Identifier identifier;

	private ResourceKey(Identifier registry, Identifier identifier) {
		this.registry = registry;
		this.identifier = identifier;
	}

	public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
		return new ResourceKey<>(registry.identifier(), id);
	}

	public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
		return new ResourceKey<>(ROOT, id);
	}

	/** Written as the id string (VarInt length, UTF-8 bytes), read back into the given registry. */
	public static <T> StreamCodec<ByteBuf, ResourceKey<T>> streamCodec(ResourceKey<? extends Registry<T>> registry) {
		return StreamCodec.of(
			(buf, key) -> ByteBufCodecs.STRING_UTF8.encode(buf, key.identifier.toString()),
			buf -> create(registry, Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(buf)))
		);
	}

	public Identifier identifier() {
		return this.identifier;
	}

	public Identifier registry() {
		return this.registry;
	}

	public ResourceKey<Registry<T>> registryKey() {
		return createRegistryKey(this.registry);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ResourceKey<?> other && this.registry.equals(other.registry) && this.identifier.equals(other.identifier);
	}

	@Override
	public int hashCode() {
		return 31 * this.registry.hashCode() + this.identifier.hashCode();
	}

	@Override
	public String toString() {
		return "ResourceKey[" + this.registry + " / " + this.identifier + "]";
	}
}
