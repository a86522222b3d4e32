package lgbt.greenhouse.config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

/**
 * The host's part for the tests: the loader stand-in started on a config folder and side, and the
 * log (slf4j-simple writes to System.err) read back.
 */
final class TestHost {
	static void launch(Path configDir, EnvType environment) {
		FabricLoader.getInstance().setConfigDir(configDir);
		FabricLoader.getInstance().setEnvironmentType(environment);
		FabricLoader.getInstance().launch();
	}

	static String errorsWhile(Runnable action) {
		PrintStream original = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		System.setErr(new PrintStream(errors, true));
		try {
			action.run();
		} finally {
			System.setErr(original);
		}
		return errors.toString();
	}
}
