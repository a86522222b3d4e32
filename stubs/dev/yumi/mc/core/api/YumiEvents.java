// Stand-in for Yumi's YumiEvents: a plain stand-in of the host so this project's code can run, written from its callers.
package dev.yumi.mc.core.api;

import dev.yumi.commons.event.EventManager;

import net.minecraft.resources.Identifier;

public final class YumiEvents {
	public static final EventManager<Identifier> EVENTS = new EventManager<>(Identifier.fromNamespaceAndPath("yumi", "default"));

	private YumiEvents() {
	}
}
