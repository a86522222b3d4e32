// Stand-in for Fabric Loader's FabricLoader: a plain stand-in of the host so this project's code can run, written from its callers.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;

/** The loader; the setters and launch() are the stand-in's driver for the example and the tests. */
public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();
	private final Set<String> mods = new HashSet<>();
	private Path configDir = Path.of("config").toAbsolutePath();
	private EnvType environmentType = EnvType.SERVER;
	private boolean developmentEnvironment;
	private boolean mainLaunched;
	private boolean clientLaunched;

	private FabricLoader() {
	}

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	/** Created when asked for. */
	public Path getConfigDir() {
		try {
			return Files.createDirectories(this.configDir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void setConfigDir(Path configDir) {
		this.configDir = configDir.toAbsolutePath();
	}

	public boolean isModLoaded(String id) {
		return this.mods.contains(id);
	}

	public boolean isDevelopmentEnvironment() {
		return this.developmentEnvironment;
	}

	public void setDevelopmentEnvironment(boolean developmentEnvironment) {
		this.developmentEnvironment = developmentEnvironment;
	}

	public EnvType getEnvironmentType() {
		return this.environmentType;
	}

	public void setEnvironmentType(EnvType environmentType) {
		this.environmentType = environmentType;
	}

	/**
	 * Reads every fabric.mod.json on the class path, records the mod ids, then calls the "main"
	 * entrypoints and, in the CLIENT environment, the "client" ones. Like a game, each kind runs
	 * once per JVM: a later call only runs what earlier calls did not.
	 */
	public void launch() {
		ClassLoader loader = FabricLoader.class.getClassLoader();
		List<String> main = new ArrayList<>();
		List<String> client = new ArrayList<>();

		try {
			for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
				try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
					this.mods.add(json.get("id").getAsString());
					JsonObject entrypoints = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
					addEntrypoints(entrypoints, "main", main);
					addEntrypoints(entrypoints, "client", client);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}

		if (!this.mainLaunched) {
			this.mainLaunched = true;
			main.forEach(name -> instantiate(loader, name, ModInitializer.class).onInitialize());
		}

		if (this.environmentType == EnvType.CLIENT && !this.clientLaunched) {
			this.clientLaunched = true;
			client.forEach(name -> instantiate(loader, name, ClientModInitializer.class).onInitializeClient());
		}
	}

	/** An entry is a class name, or an object whose "value" is one. */
	private static void addEntrypoints(JsonObject entrypoints, String key, List<String> names) {
		if (entrypoints.has(key)) {
			for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
				names.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
			}
		}
	}

	private static <T> T instantiate(ClassLoader loader, String name, Class<T> type) {
		try {
			return Class.forName(name, true, loader).asSubclass(type).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create entrypoint " + name, e);
		}
	}
}
