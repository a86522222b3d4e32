// Stand-in for Fabric API's Event: a plain stand-in of the host so this project's code can run, written from its callers.
package net.fabricmc.fabric.api.event;

import dev.yumi.commons.event.EventManager;

import net.minecraft.resources.Identifier;

/** Listeners in ordered phases; the phase handling is the Yumi stand-in's. */
public final class Event<T> {
	public static final Identifier DEFAULT_PHASE = Identifier.fromNamespaceAndPath("fabric", "default");
	private static final EventManager<Identifier> MANAGER = new EventManager<>(DEFAULT_PHASE);
	private final dev.yumi.commons.event.Event<Identifier, T> delegate;

	private Event(Class<T> type) {
		this.delegate = MANAGER.create(type);
	}

	public static <T> Event<T> create(Class<T> type) {
		return new Event<>(type);
	}

	public T invoker() {
		return this.delegate.invoker();
	}

	public void register(T listener) {
		this.delegate.register(listener);
	}

	public void register(Identifier phase, T listener) {
		this.delegate.register(phase, listener);
	}

	public void addPhaseOrdering(Identifier firstPhase, Identifier secondPhase) {
		this.delegate.addPhaseOrdering(firstPhase, secondPhase);
	}
}
