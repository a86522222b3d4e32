// Stand-in for Fabric Loader's ClientModInitializer: a plain stand-in of the host so this project's code can run, written from its callers.
package net.fabricmc.api;

public interface ClientModInitializer {
	void onInitializeClient();
}
