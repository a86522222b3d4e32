// Stand-in for Fabric Loader's EnvType: a plain stand-in of the host so this project's code can run, written from its callers.
package net.fabricmc.api;

public enum EnvType {
	CLIENT,
	SERVER
}
