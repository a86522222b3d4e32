// Stand-in for Mojang DataFixerUpper's JsonOps: written from this project's callers, not the real library.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.util.stream.Stream;

/**
 * DynamicOps over gson trees. Inputs are never changed: merges and removals work on copies.
 */
public class JsonOps implements DynamicOps<JsonElement> {
	public static final JsonOps INSTANCE = new JsonOps();

	protected JsonOps() {
	}

	@Override
	public JsonElement empty() {
		return JsonNull.INSTANCE;
	}

	@Override
	public JsonElement createNumeric(Number number) {
		return new JsonPrimitive(number);
	}

	@Override
	public JsonElement createString(String value) {
		return new JsonPrimitive(value);
	}

	@Override
	public JsonElement createBoolean(boolean value) {
		return new JsonPrimitive(value);
	}

	@Override
	public JsonElement createList(Stream<JsonElement> values) {
		JsonArray array = new JsonArray();
		values.forEach(array::add);
		return array;
	}

	@Override
	public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> entries) {
		JsonObject object = new JsonObject();
		entries.forEach(entry -> object.add(entry.getFirst().getAsString(), entry.getSecond()));
		return object;
	}

	@Override
	public DataResult<Number> getNumberValue(JsonElement input) {
		// Only JSON numbers are read here, where the library's JsonOps also reads a boolean as 1
		// or 0.
		if (input instanceof JsonPrimitive primitive && primitive.isNumber()) {
			return DataResult.success(primitive.getAsNumber());
		}
		return DataResult.error(() -> "Not a number: " + input);
	}

	@Override
	public DataResult<String> getStringValue(JsonElement input) {
		if (input instanceof JsonPrimitive primitive && primitive.isString()) {
			return DataResult.success(primitive.getAsString());
		}
		return DataResult.error(() -> "Not a string: " + input);
	}

	@Override
	public DataResult<Boolean> getBooleanValue(JsonElement input) {
		// The library also reads a number as a boolean, true when its byte value is not zero. This
		// stub accepts only JSON booleans.
		if (input instanceof JsonPrimitive primitive && primitive.isBoolean()) {
			return DataResult.success(primitive.getAsBoolean());
		}
		return DataResult.error(() -> "Not a boolean: " + input);
	}

	@Override
	public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
		if (input instanceof JsonObject object) {
			return DataResult.success(object.entrySet().stream().map(entry -> Pair.of(new JsonPrimitive(entry.getKey()), entry.getValue())));
		}
		return DataResult.error(() -> "Not a JSON object: " + input);
	}

	@Override
	public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
		if (input instanceof JsonArray array) {
			return DataResult.success(array.asList().stream());
		}
		return DataResult.error(() -> "Not a JSON array: " + input);
	}

	@Override
	public DataResult<JsonElement> mergeToList(JsonElement list, JsonElement value) {
		if (!(list instanceof JsonArray) && !list.isJsonNull()) {
			return DataResult.error(() -> "Not a JSON array: " + list, list);
		}
		JsonArray result = list.isJsonNull() ? new JsonArray() : list.getAsJsonArray().deepCopy();
		result.add(value);
		return DataResult.success(result);
	}

	@Override
	public DataResult<JsonElement> mergeToMap(JsonElement map, JsonElement key, JsonElement value) {
		if (!(map instanceof JsonObject) && !map.isJsonNull()) {
			return DataResult.error(() -> "Not a JSON object: " + map, map);
		}
		if (!(key instanceof JsonPrimitive primitive && primitive.isString())) {
			return DataResult.error(() -> "Key is not a string: " + key, map);
		}
		JsonObject result = map.isJsonNull() ? new JsonObject() : map.getAsJsonObject().deepCopy();
		result.add(key.getAsString(), value);
		return DataResult.success(result);
	}

	@Override
	public JsonElement remove(JsonElement input, String key) {
		if (input instanceof JsonObject object) {
			JsonObject result = object.deepCopy();
			result.remove(key);
			return result;
		}
		return input;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
		if (outOps == this) {
			return (U) input;
		}
		if (input instanceof JsonObject) {
			return this.convertMap(outOps, input);
		}
		if (input instanceof JsonArray) {
			return this.convertList(outOps, input);
		}
		if (input instanceof JsonPrimitive primitive) {
			if (primitive.isString()) return outOps.createString(primitive.getAsString());
			if (primitive.isBoolean()) return outOps.createBoolean(primitive.getAsBoolean());
			// The number goes out as it is. The library first narrows it to the smallest of byte,
			// short, int, long, float or double that holds it exactly.
			return outOps.createNumeric(primitive.getAsNumber());
		}
		return outOps.empty();
	}

	@Override
	public String toString() {
		return "JSON";
	}
}
