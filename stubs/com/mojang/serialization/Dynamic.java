// Stand-in for Mojang DataFixerUpper's Dynamic: written from this project's callers, not the real library.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * A value of some data format together with the ops that read it. Never changed in place.
 */
public class Dynamic<T> {
	private final DynamicOps<T> ops;
	private final T value;

	/**
	 * A null value is stored as null here, whereas the library's Dynamic replaces a null value
	 * with the ops' empty value.
	 */
	public Dynamic(DynamicOps<T> ops, T value) {
		this.ops = ops;
		this.value = value;
	}

	public DynamicOps<T> getOps() {
		return this.ops;
	}

	public T getValue() {
		return this.value;
	}

	/**
	 * Only a small part of the library's Dynamic is offered here; methods such as update, merge
	 * and asDouble are absent.
	 */
	public OptionalDynamic<T> get(String key) {
		return new OptionalDynamic<>(this.ops, this.ops.get(this.value, key).map(this::wrap));
	}

	public Dynamic<T> set(String key, Dynamic<?> value) {
		return this.wrap(this.ops.set(this.value, key, value.convert(this.ops).getValue()));
	}

	public Dynamic<T> remove(String key) {
		return this.wrap(this.ops.remove(this.value, key));
	}

	public <U> DataResult<List<U>> asListOpt(Function<Dynamic<T>, U> deserializer) {
		return this.ops.getStream(this.value).map(stream -> stream.map(element -> deserializer.apply(this.wrap(element))).toList());
	}

	/**
	 * @return the mapped elements, or an empty list when this is not a list
	 */
	public <U> List<U> asList(Function<Dynamic<T>, U> deserializer) {
		return this.asListOpt(deserializer).result().orElse(List.of());
	}

	public <K, V> DataResult<Map<K, V>> asMapOpt(Function<Dynamic<T>, K> keyDeserializer, Function<Dynamic<T>, V> valueDeserializer) {
		return this.ops.getMapValues(this.value).map(entries -> {
			Map<K, V> map = new LinkedHashMap<>();
			entries.forEach(entry -> map.put(keyDeserializer.apply(this.wrap(entry.getFirst())), valueDeserializer.apply(this.wrap(entry.getSecond()))));
			return map;
		});
	}

	public DataResult<Map<Dynamic<T>, Dynamic<T>>> getMapValues() {
		return this.asMapOpt(Function.identity(), Function.identity());
	}

	/**
	 * @return the elements, or nothing when this is not a list
	 */
	public Stream<Dynamic<T>> asStream() {
		return this.ops.getStream(this.value).result().orElseGet(Stream::empty).map(this::wrap);
	}

	public Dynamic<T> createList(Stream<? extends Dynamic<?>> values) {
		return this.wrap(this.ops.createList(values.map(element -> element.convert(this.ops).getValue())));
	}

	public Dynamic<T> createInt(int value) {
		return this.wrap(this.ops.createInt(value));
	}

	public Dynamic<T> createString(String value) {
		return this.wrap(this.ops.createString(value));
	}

	public int asInt(int defaultValue) {
		return this.ops.getNumberValue(this.value).result().map(Number::intValue).orElse(defaultValue);
	}

	public String asString(String defaultValue) {
		return this.ops.getStringValue(this.value).result().orElse(defaultValue);
	}

	@SuppressWarnings("unchecked")
	public <R> Dynamic<R> convert(DynamicOps<R> outOps) {
		return outOps == this.ops ? (Dynamic<R>) this : new Dynamic<>(outOps, this.ops.convertTo(outOps, this.value));
	}

	private Dynamic<T> wrap(T value) {
		return new Dynamic<>(this.ops, value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Dynamic<?> other && this.ops.equals(other.ops) && Objects.equals(this.value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.ops, this.value);
	}

	@Override
	public String toString() {
		return this.ops + "[" + this.value + "]";
	}
}
