/*
 * Keeps one event per config holder for config loading, registry population and registry
 * depopulation, and fires them. Each invoke method looks up the holder in its matching static map.
 * If no event is registered for that holder, it does nothing. Otherwise it calls the event's
 * invoker with the holder cast to an Object-typed holder.
 */
package lgbt.greenhouse.config.impl;

import dev.yumi.commons.event.ContextualizedEvent;

import java.util.HashMap;
import java.util.Map;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigHolder;
import lgbt.greenhouse.config.api.v3.event.GreenhouseConfigEvents.ConfigLoadCallback;
import lgbt.greenhouse.config.api.v3.event.GreenhouseConfigEvents.RegistryDepopulationCallback;
import lgbt.greenhouse.config.api.v3.event.GreenhouseConfigEvents.RegistryPopulationCallback;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;

public class GreenhouseConfigEventsImpl {
	/**
	 * Lookups go through HashMap, so they depend on the holder's equals and hashCode, and a holder
	 * with no entry receives no load callbacks.
	 */
	public static final Map<GreenhouseConfigHolder<?>, ContextualizedEvent<Identifier, ConfigLoadCallback<Object>, GreenhouseConfigHolder<?>>> CONFIG_LOADED_EVENTS = new HashMap<>();
	public static final Map<GreenhouseConfigHolder<?>, ContextualizedEvent<Identifier, RegistryPopulationCallback<Object>, GreenhouseConfigHolder<?>>> REGISTRY_POPULATION_EVENTS = new HashMap<>();
	public static final Map<GreenhouseConfigHolder<?>, ContextualizedEvent<Identifier, RegistryDepopulationCallback<Object>, GreenhouseConfigHolder<?>>> REGISTRY_DEPOPULATION_EVENTS = new HashMap<>();

	@SuppressWarnings("unchecked")
	public static void invokeConfigLoadedEvents(GreenhouseConfigHolder<?> holder) {
		// Skipping holders with no entry keeps the next line from calling invoker on a null map
		// result.
		if (CONFIG_LOADED_EVENTS.containsKey(holder)) {
			// The unchecked casts drop the wildcard type so the Object-typed callback can accept
			// this holder.
			ConfigLoadCallback<Object> event = (ConfigLoadCallback<Object>) CONFIG_LOADED_EVENTS.get(holder).invoker();
			event.onConfigLoaded((GreenhouseConfigHolder<Object>) holder);
		}
	}

	@SuppressWarnings("unchecked")
	public static void invokeRegistryPopulationEvents(GreenhouseConfigHolder<?> holder, RegistryAccess registries) {
		// Registry access is passed on so listeners can resolve values against the loaded
		// registries.
		if (REGISTRY_POPULATION_EVENTS.containsKey(holder)) {
			RegistryPopulationCallback<Object> event = (RegistryPopulationCallback<Object>) REGISTRY_POPULATION_EVENTS.get(holder).invoker();
			event.onRegistryPopulation((GreenhouseConfigHolder<Object>) holder, registries);
		}
	}

	@SuppressWarnings("unchecked")
	public static void invokeRegistryDepopulationEvents(GreenhouseConfigHolder<?> holder) {
		// Depopulation callbacks get only the holder, since no registries are involved once values
		// are discarded.
		if (REGISTRY_DEPOPULATION_EVENTS.containsKey(holder)) {
			RegistryDepopulationCallback<Object> event = (RegistryDepopulationCallback<Object>) REGISTRY_DEPOPULATION_EVENTS.get(holder).invoker();
			event.onRegistryDepopulation((GreenhouseConfigHolder<Object>) holder);
		}
	}
}
