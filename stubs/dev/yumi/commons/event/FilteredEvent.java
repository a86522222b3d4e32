// Stand-in for Yumi's FilteredEvent: a plain stand-in of the host so this project's code can run, written from its callers.
package dev.yumi.commons.event;

/** Hands out one new event per context. */
public class FilteredEvent<I, T, C> {
	private final Class<? super T> type;
	private final I defaultPhase;

	public FilteredEvent(Class<? super T> type, I defaultPhase) {
		this.type = type;
		this.defaultPhase = defaultPhase;
	}

	public ContextualizedEvent<I, T, C> forContext(C context) {
		return new ContextualizedEvent<>(this.type, this.defaultPhase, context);
	}
}
