// Stand-in for Yumi's ContextualizedEvent: a plain stand-in of the host so this project's code can run, written from its callers.
package dev.yumi.commons.event;

/** An event tied to one context object. */
public class ContextualizedEvent<I, T, C> extends Event<I, T> {
	private final C context;

	public ContextualizedEvent(Class<? super T> type, I defaultPhase, C context) {
		super(type, defaultPhase);
		this.context = context;
	}

	public C context() {
		return this.context;
	}
}
