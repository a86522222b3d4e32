// Stand-in for Fabric Loader's ModInitializer: a plain stand-in of the host so this project's code can run, written from its callers.
package net.fabricmc.api;

public interface ModInitializer {
	void onInitialize();
}
