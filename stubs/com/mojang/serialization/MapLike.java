// Stand-in for Mojang DataFixerUpper's MapLike: written from this project's callers, not the real library.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.stream.Stream;

public interface MapLike<T> {
	/**
	 * @return the value at the key, or null when absent
	 */
	T get(T key);

	T get(String key);

	Stream<Pair<T, T>> entries();

	static <T> MapLike<T> forMap(Map<T, T> map, DynamicOps<T> ops) {
		return new MapLike<>() {
			@Override
			public T get(T key) {
				return map.get(key);
			}

			@Override
			public T get(String key) {
				return map.get(ops.createString(key));
			}

			@Override
			public Stream<Pair<T, T>> entries() {
				return map.entrySet().stream().map(entry -> Pair.of(entry.getKey(), entry.getValue()));
			}

			@Override
			public String toString() {
				return map.toString();
			}
		};
	}
}
