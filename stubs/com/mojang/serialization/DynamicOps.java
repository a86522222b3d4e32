// Stand-in for Mojang DataFixerUpper's DynamicOps: written from this project's callers, not the real library.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * How to build and read values of one data format T.
 */
public interface DynamicOps<T> {
	T empty();

	T createNumeric(Number number);

	T createString(String value);

	T createBoolean(boolean value);

	T createList(Stream<T> values);

	T createMap(Stream<Pair<T, T>> entries);

	DataResult<Number> getNumberValue(T input);

	DataResult<String> getStringValue(T input);

	DataResult<Boolean> getBooleanValue(T input);

	DataResult<Stream<Pair<T, T>>> getMapValues(T input);

	DataResult<Stream<T>> getStream(T input);

	/**
	 * @param list a list, or empty() to start one
	 */
	DataResult<T> mergeToList(T list, T value);

	/**
	 * @param map a map, or empty() to start one
	 */
	DataResult<T> mergeToMap(T map, T key, T value);

	/**
	 * @return a map without the key, or the input itself when it is not a map
	 */
	T remove(T input, String key);

	<U> U convertTo(DynamicOps<U> outOps, T input);

	default T emptyMap() {
		return this.createMap(Stream.empty());
	}

	default T emptyList() {
		return this.createList(Stream.empty());
	}

	default T createInt(int value) {
		return this.createNumeric(value);
	}

	default T createLong(long value) {
		return this.createNumeric(value);
	}

	default T createFloat(float value) {
		return this.createNumeric(value);
	}

	default T createDouble(double value) {
		return this.createNumeric(value);
	}

	default T createByte(byte value) {
		return this.createNumeric(value);
	}

	default T createShort(short value) {
		return this.createNumeric(value);
	}

	default DataResult<MapLike<T>> getMap(T input) {
		return this.getMapValues(input).map(entries -> MapLike.forMap(
				entries.collect(Collectors.toMap(Pair::getFirst, Pair::getSecond, (a, b) -> b, LinkedHashMap::new)), this));
	}

	default DataResult<Consumer<BiConsumer<T, T>>> getMapEntries(T input) {
		return this.getMapValues(input).map(entries -> {
			List<Pair<T, T>> list = entries.toList();
			return consumer -> list.forEach(entry -> consumer.accept(entry.getFirst(), entry.getSecond()));
		});
	}

	default RecordBuilder<T> mapBuilder() {
		return new RecordBuilder.MapBuilder<>(this);
	}

	default DataResult<T> get(T input, String key) {
		return this.getMap(input).flatMap(map -> {
			T value = map.get(key);
			return value == null ? DataResult.error(() -> "No key " + key + " in " + input) : DataResult.success(value);
		});
	}

	/**
	 * A non-map input is replaced by a map holding only the new entry.
	 */
	default T set(T input, String key, T value) {
		T keyValue = this.createString(key);
		return this.mergeToMap(input, keyValue, value).result()
				.orElseGet(() -> this.createMap(Stream.of(Pair.of(keyValue, value))));
	}

	default <U> U convertMap(DynamicOps<U> outOps, T input) {
		return outOps.createMap(this.getMapValues(input).result().orElseGet(Stream::empty)
				.map(entry -> Pair.of(this.convertTo(outOps, entry.getFirst()), this.convertTo(outOps, entry.getSecond()))));
	}

	default <U> U convertList(DynamicOps<U> outOps, T input) {
		return outOps.createList(this.getStream(input).result().orElseGet(Stream::empty)
				.map(element -> this.convertTo(outOps, element)));
	}
}
