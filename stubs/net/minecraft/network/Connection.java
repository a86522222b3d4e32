// Stand-in for Minecraft's Connection: a plain stand-in of the host so this project's code can run, written from its callers.
package net.minecraft.network;

import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

import org.jspecify.annotations.Nullable;

/**
 * One client joined to a server, in memory. Payloads are encoded to bytes when sent, queued, and
 * decoded for the other side's receiver on flush().
 */
public class Connection {
	private static @Nullable Connection current;
	private final MinecraftServer server;
	private final Set<Identifier> clientChannels = new HashSet<>();
	private final Deque<Packet> queue = new ArrayDeque<>();
	private final ClientPacketListener clientListener;
	private @Nullable ServerPlayer player;

	public Connection(MinecraftServer server) {
		this.server = server;
		this.clientListener = new ClientPacketListener(server.registryAccess());
		this.clientChannels.addAll(ClientConfigurationNetworking.RECEIVERS.keySet());
		this.clientChannels.addAll(ClientPlayNetworking.RECEIVERS.keySet());
	}

	/** The client's current play connection, set by join() and cleared by disconnect(). */
	public static @Nullable Connection current() {
		return current;
	}

	public MinecraftServer server() {
		return this.server;
	}

	/** Payload ids the client can receive; mutable. */
	public Set<Identifier> clientChannels() {
		return this.clientChannels;
	}

	public @Nullable ServerPlayer player() {
		return this.player;
	}

	public void configure() {
		ServerConfigurationConnectionEvents.BEFORE_CONFIGURE.invoker().onSendConfiguration(new ServerConfigurationPacketListenerImpl(this), this.server);
	}

	public void join() {
		this.player = new ServerPlayer(this.server, this);
		current = this;
		ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(this.clientListener);
	}

	public void disconnect() {
		ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this.clientListener);
		this.queue.clear();

		if (current == this) {
			current = null;
		}
	}

	/** Encodes the payload with the codec registered for its type in this phase; without one it is dropped. */
	public void send(PayloadTypeRegistry phase, CustomPacketPayload payload) {
		Identifier id = payload.type().id();
		var codec = phase.codec(id);

		if (codec == null) {
			return;
		}

		FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
		codec.encode(buf, payload);
		byte[] bytes = new byte[buf.readableBytes()];
		buf.readBytes(bytes);
		this.queue.add(new Packet(phase, id, bytes));
	}

	/** Delivers queued payloads, including ones sent while delivering, until none are left. */
	public void flush() {
		Packet packet;

		while ((packet = this.queue.poll()) != null) {
			Consumer<CustomPacketPayload> receiver = this.receiver(packet.phase(), packet.id());

			if (receiver != null) {
				receiver.accept(packet.phase().codec(packet.id()).decode(new FriendlyByteBuf(Unpooled.wrappedBuffer(packet.bytes()))));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private @Nullable Consumer<CustomPacketPayload> receiver(PayloadTypeRegistry phase, Identifier id) {
		if (phase == PayloadTypeRegistry.serverboundPlay()) {
			var handler = (ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) ServerPlayNetworking.RECEIVERS.get(id);
			ServerPlayer sender = this.player;
			return handler == null || sender == null ? null : payload -> handler.receive(payload, new ServerPlayNetworking.Context(sender));
		}

		if (!this.clientChannels.contains(id)) {
			return null;
		}

		if (phase == PayloadTypeRegistry.clientboundConfiguration()) {
			var handler = (ClientConfigurationNetworking.ConfigurationPayloadHandler<CustomPacketPayload>) ClientConfigurationNetworking.RECEIVERS.get(id);
			return handler == null ? null : payload -> handler.receive(payload, new ClientConfigurationNetworking.Context());
		}

		var handler = (ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) ClientPlayNetworking.RECEIVERS.get(id);
		return handler == null ? null : payload -> handler.receive(payload, new ClientPlayNetworking.Context());
	}

	private record Packet(PayloadTypeRegistry phase, Identifier id, byte[] bytes) {
	}
}
