/*
 * Tests schema-versioned upgrades of config files. It covers a three-version fixer that relocates,
 * removes and rewrites fields, and how the file's schema_version picks which fixes run. It also
 * covers a fix declared past the config version, a file read from an earlier format, and a
 * hand-written DataFixer. Finally it checks the relocate, set and remove rules and the list
 * helpers in isolation, each through a small standalone fixer.
 */
package lgbt.greenhouse.config;

import static lgbt.greenhouse.config.api.v3.builder.DefaultValueCommentSettings.NONE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.datafixers.DSL;
import com.mojang.datafixers.DataFixer;
import com.mojang.datafixers.schemas.Schema;
import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import lgbt.greenhouse.config.api.v3.GreenhouseConfigHolder;
import lgbt.greenhouse.config.api.v3.dfu.GreenhouseConfigDFUTypeReferences;
import lgbt.greenhouse.config.api.v3.dfu.builder.DataFixerBuilderFunctions;
import lgbt.greenhouse.config.api.v3.dfu.builder.schema.TypeTemplateBuilder;
import lgbt.greenhouse.config.api.v3.dfu.fix.DataFixDynamicHelper;
import lgbt.greenhouse.config.api.v3.dfu.fix.GreenhouseConfigRelocateFieldsFix;
import lgbt.greenhouse.config.api.v3.dfu.fix.GreenhouseConfigRemoveFieldsFix;
import lgbt.greenhouse.config.api.v3.dfu.fix.GreenhouseConfigSetFieldsFix;
import lgbt.greenhouse.config.api.v3.lang.GreenhouseConfigJsonCLang;
import lgbt.greenhouse.config.api.v3.lang.GreenhouseConfigJsonLang;
import lgbt.greenhouse.config.impl.config.builder.GreenhouseConfigHolderBuilderImpl;
import lgbt.greenhouse.config.impl.dfu.builder.GreenhouseConfigDataFixerBuilderImpl;

import net.fabricmc.api.EnvType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DataFixTest {
	public record Counter(int count, String name) {}

	@TempDir
	static Path dir;

	@BeforeAll
	static void launch() {
		TestHost.launch(dir, EnvType.SERVER);
	}

	/** v1: old_count, name, legacy; v2: old_count relocated to count, legacy removed; v3: count doubled. */
	private static GreenhouseConfigHolderBuilderImpl<Counter> counter(String modId) {
		// The two fixes of schema 2 run in order, relocation then removal. The version 3 fix reads
		// count with 0 when absent, so old_count 5 ends as count 10.
		return GreenhouseConfigHolder.builder(Counter.class, modId, 3)
			.fields(f -> f.withValue("count", "Count", Codec.INT, 0, Counter::count, NONE)
				.withValue("name", "Name", Codec.STRING, "", Counter::name, NONE))
			.dataFixer(f -> f
				.withSchema(1, s -> s.withField("old_count", TypeTemplateBuilder.INT).withField("name", TypeTemplateBuilder.STRING).withField("legacy", TypeTemplateBuilder.BOOL))
				.withSchemaAndFixes(2, DataFixerBuilderFunctions.create(s -> s.withField("count", TypeTemplateBuilder.INT).withoutField("old_count").withoutField("legacy"),
						s -> GreenhouseConfigRelocateFieldsFix.create(s, "old_count", "count")),
					DataFixerBuilderFunctions.sameSchema(s -> GreenhouseConfigRemoveFieldsFix.create(s, "legacy")))
				.withSchemaAndFixes(3, DataFixerBuilderFunctions.sameSchema(s -> GreenhouseConfigSetFieldsFix.create(s, "count",
					(all, count) -> count.createInt(count.asInt(0) * 2)))));
	}

	private static void write(String file, String json) throws IOException {
		Files.writeString(dir.resolve(file), json);
	}

	private static JsonElement read(String file) throws IOException {
		// Parsing the file back lets comparisons ignore whitespace and indentation.
		return JsonParser.parseString(Files.readString(dir.resolve(file)));
	}

	@Test
	void version1FileIsUpgradedAndWrittenBack() throws IOException {
		// Starting at version 1, old_count 5 moves to count, legacy is dropped, then count doubles
		// to 10; the rewritten file carries schema_version 3.
		write("v1.json", "{\"schema_version\": 1, \"old_count\": 5, \"name\": \"a\", \"legacy\": true}");
		assertEquals(new Counter(10, "a"), counter("v1").build().get());
		assertEquals(JsonParser.parseString("{\"schema_version\": 3, \"count\": 10, \"name\": \"a\"}"), read("v1.json"));
	}

	@Test
	void onlyFixesAboveTheFileVersionRun() throws IOException {
		// At version 2 only the doubling fix runs: count 4 becomes 8, and old_count 9 is not
		// relocated, which would otherwise have given 18.
		write("v2.json", "{\"schema_version\": 2, \"count\": 4, \"old_count\": 9, \"name\": \"b\"}");
		write("v3.json", "{\"schema_version\": 3, \"count\": 4, \"name\": \"b\"}");
		assertEquals(8, counter("v2").build().get().count());
		// A file already at the config version 3 runs no fix, so count stays 4.
		assertEquals(4, counter("v3").build().get().count());
	}

	@Test
	void fixPastTheConfigVersionIsDroppedWithWarning() throws IOException {
		write("v4.json", "{\"schema_version\": 2, \"count\": 4, \"name\": \"c\"}");
		// Adds a version 4 schema beyond the config version 3. It is dropped with a logged error,
		// so its set-to-1000 fix never runs and count 4 only doubles to 8.
		var builder = counter("v4").dataFixer(f -> f.withSchemaAndFixes(4, DataFixerBuilderFunctions.sameSchema(
			s -> GreenhouseConfigSetFieldsFix.create(s, "count", (all, count) -> count.createInt(1000)))));
		List<GreenhouseConfigHolder<Counter>> holder = new ArrayList<>();
		String errors = TestHost.errorsWhile(() -> holder.add(builder.build()));
		assertEquals(8, holder.get(0).get().count());
		assertTrue(errors.contains("with schema versions larger than the data version of the config 3"), errors);
	}

	@Test
	void previousLangFileIsReadAndWrittenInCurrentLang() throws IOException {
		// Only the old plain .json file exists before the build.
		write("old_lang.json", "{\"schema_version\": 1, \"old_count\": 5, \"name\": \"a\", \"legacy\": true}");
		var holder = counter("old_lang").lang(GreenhouseConfigJsonCLang.INSTANCE)
			.dataFixer(f -> f.withPreviousLang(1, GreenhouseConfigJsonLang.INSTANCE)).build();
		assertEquals(new Counter(10, "a"), holder.get());
		assertEquals(JsonParser.parseString("{\"schema_version\": 3, \"count\": 10, \"name\": \"a\"}"), read("old_lang.jsonc"));
	}

	@Test
	void directFixerIsUsed() throws IOException {
		write("direct.json", "{\"schema_version\": 1, \"count\": 7, \"name\": \"d\"}");
		// Ignores the type and both versions and adds 100 to count on each call, so count 7
		// becomes 107.
		DataFixer fixer = new DataFixer() {
			@Override
			public <T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion) {
				return input.set("count", input.createInt(input.get("count").orElseEmptyMap().asInt(0) + 100));
			}
		};
		assertEquals(107, counter("direct").dataFixer(f -> f.direct(fixer)).build().get().count());
	}

	/** Runs one fix from version 1 to 2 over the given JSON. */
	private static JsonElement fix(String json, DataFixerBuilderFunctions.FixCallback fix) {
		// A standalone version 2 fixer whose schema 1 declares only x; undeclared fields such as
		// a.b.d still pass through the fix.
		DataFixer fixer = new GreenhouseConfigDataFixerBuilderImpl(2, "rules")
			.withSchema(1, s -> s.withField("x", TypeTemplateBuilder.INT))
			.withSchemaAndFixes(2, DataFixerBuilderFunctions.sameSchema(fix)).getOrBuild();
		// Runs the type reference from version 1 to 2 and unwraps the result back to JSON.
		return fixer.update(GreenhouseConfigDFUTypeReferences.CONFIG, new Dynamic<>(JsonOps.INSTANCE, JsonParser.parseString(json)), 1, 2).getValue();
	}

	@Test
	void fixRules() {
		// Dots name nested maps: x moves into a.b as c, beside the existing d.
		assertEquals(JsonParser.parseString("{\"a\": {\"b\": {\"d\": 2, \"c\": 1}}}"),
			fix("{\"x\": 1, \"a\": {\"b\": {\"d\": 2}}}", s -> GreenhouseConfigRelocateFieldsFix.create(s, "x", "a.b.c")));
		// The Java string holds a backslash before the dot, which escapes it, so the path names
		// the single key a.b and its 1 moves to c.
		assertEquals(JsonParser.parseString("{\"c\": 1}"),
			fix("{\"a.b\": 1}", s -> GreenhouseConfigRelocateFieldsFix.create(s, "a\\.b", "c")));
		// A child's nested maps merge with the parent's fields, in the parent's order; the parent's
		// own fields stay as they were, so the changed child is not recursive.
		Schema[] child = new Schema[1];
		// The array lets the fix callback hand schema 2 out of its lambda; the remove fix is only
		// the vehicle for that capture.
		new GreenhouseConfigDataFixerBuilderImpl(2, "merge")
			.withSchema(1, s -> s.withField("x", TypeTemplateBuilder.INT).withField("sec", TypeTemplateBuilder.map(m -> m
				.withField("inner", TypeTemplateBuilder.map(i -> i.withField("p", TypeTemplateBuilder.INT))).withField("a", TypeTemplateBuilder.INT))))
			.withSchemaAndFixes(2, DataFixerBuilderFunctions.create(s -> s.withField("sec", TypeTemplateBuilder.map(m -> m
					.withField("inner", TypeTemplateBuilder.map(i -> i.withField("q", TypeTemplateBuilder.BOOL))))),
				s -> GreenhouseConfigRemoveFieldsFix.create(child[0] = s, "none"))).getOrBuild();
		// Schema 2 declares only sec.inner.q, yet its type still has x, sec.a and inner.p from
		// schema 1, with q after p.
		assertEquals("Greenhouse Config = {x: int, sec: {inner: {p: int, q: bool}, a: int}, ...}",
			child[0].getType(GreenhouseConfigDFUTypeReferences.CONFIG).toString());
		// The set callback receives the value at a.b and returns its replacement, so 1 becomes 2.
		assertEquals(JsonParser.parseString("{\"a\": {\"b\": 2}}"),
			fix("{\"a\": {\"b\": 1}}", s -> GreenhouseConfigSetFieldsFix.create(s, "a.b", (all, b) -> b.createInt(b.asInt(0) + 1))));
		// Removing the only nested field also leaves no a, so the result is an empty object.
		assertEquals(JsonParser.parseString("{}"),
			fix("{\"a\": {\"b\": 1}}", s -> GreenhouseConfigRemoveFieldsFix.create(s, "a.b")));
		Dynamic<JsonElement> notList = new Dynamic<>(JsonOps.INSTANCE, JsonParser.parseString("\"a\""));
		// Adding to a value that is a string rather than a list throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> DataFixDynamicHelper.addToList(notList, Dynamic::createString, "b"));
		// The single string a is turned into a list, and only b is added because a is already
		// present.
		assertEquals(JsonParser.parseString("{\"l\": [\"a\", \"b\"]}"),
			fix("{\"l\": \"a\"}", s -> GreenhouseConfigSetFieldsFix.create(s, "l",
				(all, l) -> DataFixDynamicHelper.addOrTurnIntoListUnique(l, Dynamic::createString, "a", "b"))));
	}
}
