/*
 * Tests loading of a three-field config on a server host whose config directory is a temporary
 * directory shared by every test in the class. Each test therefore uses its own mod id, and thus
 * its own file name. The tests cover: defaults written when no file exists, partial files
 * completed, invalid values falling back with logged errors, JSONC comments written and kept, and
 * reload running listeners in phase order.
 */
package lgbt.greenhouse.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.serialization.Codec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigHolder;
import lgbt.greenhouse.config.api.v3.builder.DefaultValueCommentSettings;
import lgbt.greenhouse.config.api.v3.event.GreenhouseConfigEventPhases;
import lgbt.greenhouse.config.api.v3.event.GreenhouseConfigEvents;
import lgbt.greenhouse.config.api.v3.lang.GreenhouseConfigJsonCLang;
import lgbt.greenhouse.config.impl.config.builder.GreenhouseConfigHolderBuilderImpl;

import net.fabricmc.api.EnvType;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ConfigLoadTest {
	/**
	 * Static so the BeforeAll launch can point the host at it before any test builds a holder.
	 */
	@TempDir
	static Path configDir;

	public record Example(int count, boolean enabled, String name) {}

	@BeforeAll
	static void launch() {
		TestHost.launch(configDir, EnvType.SERVER);
	}

	private static GreenhouseConfigHolderBuilderImpl<Example> example(String modId) {
		// Schema version 1. Each field gives a key, a comment, a codec, a default and a getter:
		// count defaults to 3, enabled to true with no comment, and name to "a".
		return GreenhouseConfigHolder.builder(Example.class, modId, 1).fields(fields -> fields
			.withValue("count", "How many", Codec.INT, 3, Example::count, DefaultValueCommentSettings.NONE)
			.withValue("enabled", null, Codec.BOOL, true, Example::enabled, DefaultValueCommentSettings.NONE)
			.withValue("name", "Its name", Codec.STRING, "a", Example::name, DefaultValueCommentSettings.NONE));
	}

	@Test
	void loadsDefaultsThenFileValuesAndWritesThemBack() throws IOException {
		// No defaults.json exists, so the holder yields the defaults and writes them in
		// declaration order, followed by schema_version 1, at two-space indentation.
		assertEquals(new Example(3, true, "a"), example("defaults").build().get());
		String written = Files.readString(configDir.resolve("defaults.json"));
		assertTrue(written.contains("\n  \"count\": 3,\n  \"enabled\": true,\n  \"name\": \"a\",\n  \"schema_version\": 1\n"), written);

		// The file lacks enabled, so its default true fills in while count 7 and name x are kept,
		// and the completed value is written back.
		Files.writeString(configDir.resolve("values.json"), "{\"count\": 7, \"name\": \"x\"}");
		assertEquals(new Example(7, true, "x"), example("values").build().get());
		assertTrue(Files.readString(configDir.resolve("values.json")).contains("\"enabled\": true"));
	}

	@Test
	void badValuesFallBackToDefaultsWithTheErrorLogged() throws IOException {
		// Only count is invalid, so only count falls back to 3 while enabled false and name x come
		// from the file; the logged error quotes the field name.
		Files.writeString(configDir.resolve("bad_value.json"), "{\"count\": \"seven\", \"enabled\": false, \"name\": \"x\"}");
		List<Example> loaded = new ArrayList<>();
		// The result is collected through a list because the lambda cannot assign a local
		// variable.
		String errors = TestHost.errorsWhile(() -> loaded.add(example("bad_value").build().get()));
		assertEquals(new Example(3, false, "x"), loaded.get(0));
		assertTrue(errors.contains("'count'"), errors);

		// A top-level array is not a map, so every field takes its default and the error names the
		// file.
		Files.writeString(configDir.resolve("not_a_map.json"), "[]");
		errors = TestHost.errorsWhile(() -> loaded.add(example("not_a_map").build().get()));
		assertEquals(new Example(3, true, "a"), loaded.get(1));
		assertTrue(errors.contains("not_a_map"), errors);
	}

	@Test
	void jsoncWritesFieldCommentsAndKeepsCommentsAddedByHand() throws IOException {
		Path file = configDir.resolve("commented.jsonc");
		// The file opens with a block comment, has a hand comment above enabled and omits name.
		Files.writeString(file, "/* settings */\n{\n  \"count\": 5,\n  // set by hand\n  \"enabled\": false\n}\n");
		GreenhouseConfigHolder<Example> holder = example("commented").lang(GreenhouseConfigJsonCLang.INSTANCE).build();
		assertEquals(new Example(5, false, "a"), holder.get());
		// Inserts a hand-written line under the generated How many comment that the build just
		// wrote.
		Files.writeString(file, Files.readString(file).replace("// How many\n", "// How many\n  // raised beds only\n"));
		holder.reload();
		// A second reload checks that repeated writes neither drop the hand line nor duplicate the
		// generated comment.
		holder.reload();

		List<String> lines = Files.readAllLines(file).stream().map(String::strip).toList();
		assertEquals("/* settings */", lines.get(0));
		// The two lines above count must be the generated comment and then the hand-added one.
		assertEquals(List.of("// How many", "// raised beds only", "\"count\": 5,"), lines.subList(lines.indexOf("\"count\": 5,") - 2, lines.indexOf("\"count\": 5,") + 1));
		assertEquals(1, lines.stream().filter("// How many"::equals).count());
		// enabled now ends with a comma because the written-back name field follows it.
		assertEquals("// set by hand", lines.get(lines.indexOf("\"enabled\": false,") - 1));
		assertEquals("// Its name", lines.get(lines.indexOf("\"name\": \"a\",") - 1));
	}

	@Test
	void reloadReadsTheFileAndRunsListenersInPhaseOrder() throws IOException {
		GreenhouseConfigHolder<Example> holder = example("reloaded").build();
		GreenhouseConfigHolder<Example> other = example("other").build();
		Identifier early = Identifier.fromNamespaceAndPath("test", "early");
		List<String> calls = new ArrayList<>();
		// The early phase runs before the default phase, but only for the loaded event of holder.
		GreenhouseConfigEvents.addConfigLoadedPhaseOrdering(early, GreenhouseConfigEventPhases.DEFAULT, holder);
		GreenhouseConfigEvents.onConfigLoaded(holder, loaded -> calls.add("default " + loaded.get().count()));
		GreenhouseConfigEvents.onConfigLoaded(early, holder, loaded -> calls.add("early"));
		// Registered on the other holder, so it must not fire when holder reloads.
		GreenhouseConfigEvents.onConfigLoaded(other, loaded -> calls.add("other"));

		Path file = configDir.resolve("reloaded.json");
		// The build wrote count 3 to the file; changing it to 9 shows that reload rereads the
		// disk.
		Files.writeString(file, Files.readString(file).replace("\"count\": 3", "\"count\": 9"));
		holder.reload();
		assertEquals(9, holder.get().count());
		holder.reload();
		// Each reload runs early before default, other never fires, and the load during build is
		// absent because the listeners were added after it.
		assertEquals(List.of("early", "default 9", "early", "default 9"), calls);
	}
}
