// Stand-in for Yumi's Event: a plain stand-in of the host so this project's code can run, written from its callers.
package dev.yumi.commons.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners grouped in phases. The invoker calls every listener, phase by phase: phases follow
 * the orderings added; unordered phases keep the order they were first seen in (default first).
 */
public class Event<I, T> {
	private final Class<? super T> type;
	private final I defaultPhase;
	private final Map<I, List<Object>> phases = new LinkedHashMap<>();
	private final List<Map.Entry<I, I>> orderings = new ArrayList<>();
	private final T invoker;

	@SuppressWarnings("unchecked")
	public Event(Class<? super T> type, I defaultPhase) {
		this.type = type;
		this.defaultPhase = defaultPhase;
		this.phases.put(defaultPhase, new ArrayList<>());
		this.invoker = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> this.invoke(proxy, method, args));
	}

	/** Takes any listener of the callback type, whatever its type argument. */
	public void register(Object listener) {
		this.register(this.defaultPhase, listener);
	}

	public void register(I phase, Object listener) {
		this.phases.computeIfAbsent(phase, p -> new ArrayList<>()).add(this.type.cast(listener));
	}

	public void addPhaseOrdering(I firstPhase, I secondPhase) {
		if (firstPhase.equals(secondPhase)) {
			throw new IllegalArgumentException("A phase cannot be ordered against itself: " + firstPhase);
		}

		this.phases.computeIfAbsent(firstPhase, p -> new ArrayList<>());
		this.phases.computeIfAbsent(secondPhase, p -> new ArrayList<>());
		this.orderings.add(Map.entry(firstPhase, secondPhase));
	}

	public T invoker() {
		return this.invoker;
	}

	/** Repeatedly takes the first phase, in the order seen, that no remaining phase must precede. */
	private List<I> sortedPhases() {
		List<I> remaining = new ArrayList<>(this.phases.keySet());
		List<I> sorted = new ArrayList<>();

		while (!remaining.isEmpty()) {
			I next = remaining.stream()
				.filter(phase -> this.orderings.stream().noneMatch(o -> o.getValue().equals(phase) && remaining.contains(o.getKey())))
				.findFirst()
				.orElse(remaining.get(0)); // a cycle: fall back to the order seen
			remaining.remove(next);
			sorted.add(next);
		}

		return sorted;
	}

	private Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			return switch (method.getName()) {
				case "equals" -> proxy == args[0];
				case "hashCode" -> System.identityHashCode(proxy);
				default -> "invoker of " + this.type.getName();
			};
		}

		method.setAccessible(true);

		for (I phase : this.sortedPhases()) {
			for (Object listener : List.copyOf(this.phases.get(phase))) {
				try {
					method.invoke(listener, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		}

		return null;
	}
}
