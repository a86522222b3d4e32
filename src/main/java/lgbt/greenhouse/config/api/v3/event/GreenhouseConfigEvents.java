package lgbt.greenhouse.config.api.v3.event;

import dev.yumi.commons.event.ContextualizedEvent;
import dev.yumi.commons.event.FilteredEvent;
import dev.yumi.mc.core.api.YumiEvents;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigHolder;
import lgbt.greenhouse.config.impl.GreenhouseConfigEventsImpl;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;

/**
 * A class that houses all specialized events for config loading and unloading.
 */
public class GreenhouseConfigEvents {
	/**
	 * One filtered event per callback type. Each holder gets its own contextualized event via
	 * forContext. The callback is typed with Object because a class literal cannot carry the
	 * holder's type parameter; the public methods restore C for each holder.
	 */
	private static final FilteredEvent<Identifier, ConfigLoadCallback<Object>, GreenhouseConfigHolder<?>> CONFIG_LOADED = YumiEvents.EVENTS
		.createFiltered(GreenhouseConfigEvents.ConfigLoadCallback.class, GreenhouseConfigHolder.class);
	/**
	 * Separate from the load event, so population listeners never share phases or ordering with
	 * load listeners.
	 */
	private static final FilteredEvent<Identifier, RegistryPopulationCallback<Object>, GreenhouseConfigHolder<?>> REGISTRY_POPULATED = YumiEvents.EVENTS
		.createFiltered(GreenhouseConfigEvents.RegistryPopulationCallback.class, GreenhouseConfigHolder.class);
	/**
	 * Depopulation callbacks receive no RegistryAccess, unlike population ones.
	 */
	private static final FilteredEvent<Identifier, RegistryDepopulationCallback<Object>, GreenhouseConfigHolder<?>> REGISTRY_DEPOPULATED = YumiEvents.EVENTS
		.createFiltered(GreenhouseConfigEvents.RegistryDepopulationCallback.class, GreenhouseConfigHolder.class);

	/**
	 * Registers the given {@link ConfigLoadCallback} with the context of the given holder in the default event phase,
	 * {@link GreenhouseConfigEventPhases#DEFAULT}.
	 * <p>
	 * The listener will be registered to the specific {@link ContextualizedEvent} instance corresponding to the given holder.
	 *
	 * @param holder   the containing holder, used as a context for the callback
	 * @param callback the callback to be registered
	 * @param <C>      the type of object contained within the holder
	 * @see #onConfigLoaded(Identifier, GreenhouseConfigHolder, ConfigLoadCallback)
	 */
	public static <C> void onConfigLoaded(GreenhouseConfigHolder<C> holder, ConfigLoadCallback<C> callback) {
		// computeIfAbsent stores the per-holder event in the impl map, so every registration for
		// the same holder reaches one shared instance. Lookup depends on the holder's equals and
		// hashCode.
		GreenhouseConfigEventsImpl.CONFIG_LOADED_EVENTS.computeIfAbsent(holder, CONFIG_LOADED::forContext).register(callback);
	}

	/**
	 * Registers the given {@link ConfigLoadCallback} with the context of the given holder in the given event phase.
	 * <p>
	 * The listener will be registered to the specific {@link ContextualizedEvent} instance corresponding to the given holder.
	 *
	 * @param phase    the event phase the callback should be registered to
	 * @param holder   the containing holder, used as a context for the callback
	 * @param callback the callback to be registered
	 * @param <C>      the type of object contained within the holder
	 * @see #onConfigLoaded(GreenhouseConfigHolder, ConfigLoadCallback)
	 */
	public static <C> void onConfigLoaded(Identifier phase, GreenhouseConfigHolder<C> holder, ConfigLoadCallback<C> callback) {
		// The phase is only meaningful relative to others through orderings added for this same
		// holder.
		GreenhouseConfigEventsImpl.CONFIG_LOADED_EVENTS.computeIfAbsent(holder, CONFIG_LOADED::forContext).register(phase, callback);
	}

	/**
	 * Adds a partial ordering constraint for the specified config holder and phases.
	 *
	 * @param firstPhase  the first phase in the pair
	 * @param secondPhase the second phase in the pair
	 * @param holder      the holder whose phase ordering will be constrained
	 */
	public static void addConfigLoadedPhaseOrdering(Identifier firstPhase, Identifier secondPhase, GreenhouseConfigHolder<?> holder) {
		// Creates the holder's event if it is missing, so orderings can be declared before any
		// listener is registered.
		GreenhouseConfigEventsImpl.CONFIG_LOADED_EVENTS.computeIfAbsent(holder, CONFIG_LOADED::forContext).addPhaseOrdering(firstPhase, secondPhase);
	}

	/**
	 * Registers the given {@link RegistryPopulationCallback} with the context of the given holder in the default event phase,
	 * {@link GreenhouseConfigEventPhases#DEFAULT}.
	 * <p>
	 * The listener will be registered to the specific {@link ContextualizedEvent} instance corresponding to the given holder.
	 *
	 * @param holder   the containing holder, used as a context for the callback
	 * @param callback the callback to be registered
	 * @param <C>      the type of object contained within the holder
	 * @see #onRegistryPopulated(Identifier, GreenhouseConfigHolder, RegistryPopulationCallback)
	 */
	public static <C> void onRegistryPopulated(GreenhouseConfigHolder<C> holder, RegistryPopulationCallback<C> callback) {
		// Uses the population map, so a holder's load and population listeners live in different
		// events.
		GreenhouseConfigEventsImpl.REGISTRY_POPULATION_EVENTS.computeIfAbsent(holder, REGISTRY_POPULATED::forContext).register(callback);
	}

	/**
	 * Registers the given {@link RegistryPopulationCallback} with the context of the given holder in the given event phase.
	 * <p>
	 * The listener will be registered to the specific {@link ContextualizedEvent} instance corresponding to the given holder.
	 *
	 * @param phase    the event phase the callback should be registered to
	 * @param holder   the containing holder, used as a context for the callback
	 * @param callback the callback to be registered
	 * @param <C>      the type of object contained within the holder
	 * @see #onRegistryPopulated(GreenhouseConfigHolder, RegistryPopulationCallback)
	 */
	public static <C> void onRegistryPopulated(Identifier phase, GreenhouseConfigHolder<C> holder, RegistryPopulationCallback<C> callback) {
		// Same per-holder lookup as the default-phase overload, so both overloads add to one
		// event.
		GreenhouseConfigEventsImpl.REGISTRY_POPULATION_EVENTS.computeIfAbsent(holder, REGISTRY_POPULATED::forContext).register(phase, callback);
	}

	/**
	 * Adds a partial ordering constraint for the specified config holder and phases.
	 *
	 * @param firstPhase  the first phase in the pair
	 * @param secondPhase the second phase in the pair
	 * @param holder      the holder whose phase ordering will be constrained
	 */
	public static void addRegistryPopulatedPhaseOrdering(Identifier firstPhase, Identifier secondPhase, GreenhouseConfigHolder<?> holder) {
		// Constrains only this holder's population event; the load and depopulation events keep
		// their own phase orderings.
		GreenhouseConfigEventsImpl.REGISTRY_POPULATION_EVENTS.computeIfAbsent(holder, REGISTRY_POPULATED::forContext).addPhaseOrdering(firstPhase, secondPhase);
	}

	/**
	 * Registers the given {@link RegistryDepopulationCallback} with the context of the given holder in the default event phase,
	 * {@link GreenhouseConfigEventPhases#DEFAULT}.
	 * <p>
	 * The listener will be registered to the specific {@link ContextualizedEvent} instance corresponding to the given holder.
	 *
	 * @param holder   the containing holder, used as a context for the callback
	 * @param callback the callback to be registered
	 * @param <C>      the type of object contained within the holder
	 * @see #onRegistryDepopulated(Identifier, GreenhouseConfigHolder, RegistryDepopulationCallback)
	 */
	public static <C> void onRegistryDepopulated(GreenhouseConfigHolder<C> holder, RegistryDepopulationCallback<C> callback) {
		// Uses the depopulation map, kept apart from the load and population maps.
		GreenhouseConfigEventsImpl.REGISTRY_DEPOPULATION_EVENTS.computeIfAbsent(holder, REGISTRY_DEPOPULATED::forContext).register(callback);
	}

	/**
	 * Registers the given {@link RegistryDepopulationCallback} with the context of the given holder in the given event phase.
	 * <p>
	 * The listener will be registered to the specific {@link ContextualizedEvent} instance corresponding to the given holder.
	 *
	 * @param phase    the event phase the callback should be registered to
	 * @param holder   the containing holder, used as a context for the callback
	 * @param callback the callback to be registered
	 * @param <C>      the type of object contained within the holder
	 * @see #onRegistryDepopulated(GreenhouseConfigHolder, RegistryDepopulationCallback)
	 */
	public static <C> void onRegistryDepopulated(Identifier phase, GreenhouseConfigHolder<C> holder, RegistryDepopulationCallback<C> callback) {
		// Same per-holder lookup as the default-phase overload, so both overloads add to one
		// event.
		GreenhouseConfigEventsImpl.REGISTRY_DEPOPULATION_EVENTS.computeIfAbsent(holder, REGISTRY_DEPOPULATED::forContext).register(phase, callback);
	}

	/**
	 * Adds a partial ordering constraint for the specified config holder and phases.
	 *
	 * @param firstPhase  the first phase in the pair
	 * @param secondPhase the second phase in the pair
	 * @param holder      the holder whose phase ordering will be constrained
	 */
	public static void addRegistryDepopulatedPhaseOrdering(Identifier firstPhase, Identifier secondPhase, GreenhouseConfigHolder<?> holder) {
		// Constrains only this holder's depopulation event.
		GreenhouseConfigEventsImpl.REGISTRY_DEPOPULATION_EVENTS.computeIfAbsent(holder, REGISTRY_DEPOPULATED::forContext).addPhaseOrdering(firstPhase, secondPhase);
	}

	/**
	 * Receives only the holder; the loaded config is read from it.
	 */
	@FunctionalInterface
	public interface ConfigLoadCallback<C> {
		/**
		 * Listens for load events of new configs.
		 *
		 * @param holder the config holder for the new configs
		 */
		void onConfigLoaded(GreenhouseConfigHolder<C> holder);
	}

	/**
	 * The RegistryAccess is available only here, not at depopulation.
	 */
	@FunctionalInterface
	public interface RegistryPopulationCallback<C> {
		/**
		 * Listens for population events, called when a registry is expected to begin populating its objects.
		 *
		 * @param holder the config holder for the new registered objects
		 * @param registryAccess registries for populating registered objects
		 */
		void onRegistryPopulation(GreenhouseConfigHolder<C> holder, RegistryAccess registryAccess);
	}

	/**
	 * Receives only the holder, with no registry access.
	 */
	@FunctionalInterface
	public interface RegistryDepopulationCallback<C> {
		/**
		 * Listens for depopulation events, called when a registry is expected to begin depopulating its objects.
		 *
		 * @param holder the config holder for the registered objects
		 */
		void onRegistryDepopulation(GreenhouseConfigHolder<C> holder);
	}
}
