// Stand-in for Yumi's EventManager: a plain stand-in of the host so this project's code can run, written from its callers.
package dev.yumi.commons.event;

public class EventManager<I> {
	private final I defaultPhase;

	public EventManager(I defaultPhase) {
		this.defaultPhase = defaultPhase;
	}

	public <T> Event<I, T> create(Class<? super T> callbackClass) {
		return new Event<>(callbackClass, this.defaultPhase);
	}

	public <T, C> FilteredEvent<I, T, C> createFiltered(Class<? super T> callbackClass, Class<? super C> contextClass) {
		return new FilteredEvent<>(callbackClass, this.defaultPhase);
	}
}
