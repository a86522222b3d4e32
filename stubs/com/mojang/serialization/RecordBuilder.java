// Stand-in for Mojang DataFixerUpper's RecordBuilder: written from this project's callers, not the real library.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Collects map entries (and errors) and merges them into a prefix map on build.
 */
public interface RecordBuilder<T> {
	DynamicOps<T> ops();

	RecordBuilder<T> add(T key, T value);

	RecordBuilder<T> add(T key, DataResult<T> value);

	RecordBuilder<T> withErrorsFrom(DataResult<?> result);

	DataResult<T> build(T prefix);

	default RecordBuilder<T> add(String key, T value) {
		return this.add(this.ops().createString(key), value);
	}

	default RecordBuilder<T> add(String key, DataResult<T> value) {
		return this.add(this.ops().createString(key), value);
	}

	final class MapBuilder<T> implements RecordBuilder<T> {
		private final DynamicOps<T> ops;
		private final List<Pair<T, T>> entries = new ArrayList<>();
		private final List<Supplier<String>> errors = new ArrayList<>();

		public MapBuilder(DynamicOps<T> ops) {
			this.ops = ops;
		}

		@Override
		public DynamicOps<T> ops() {
			return this.ops;
		}

		@Override
		public RecordBuilder<T> add(T key, T value) {
			this.entries.add(Pair.of(key, value));
			return this;
		}

		@Override
		public RecordBuilder<T> add(T key, DataResult<T> value) {
			value.resultOrPartial().ifPresent(v -> this.entries.add(Pair.of(key, v)));
			return this.withErrorsFrom(value);
		}

		@Override
		public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
			result.error().ifPresent(error -> this.errors.add(error.messageSupplier()));
			return this;
		}

		/**
		 * Entries and errors stay after build, so a second build repeats them. The library's
		 * builder starts empty again after each build.
		 */
		@Override
		public DataResult<T> build(T prefix) {
			T start = Objects.equals(prefix, this.ops.empty()) ? this.ops.emptyMap() : prefix;
			List<Supplier<String>> errors = List.copyOf(this.errors);
			DataResult<T> result = errors.isEmpty() ? DataResult.success(start)
					: DataResult.error(() -> errors.stream().map(Supplier::get).collect(Collectors.joining("; ")), start);
			for (Pair<T, T> entry : this.entries) {
				result = result.flatMap(map -> this.ops.mergeToMap(map, entry.getFirst(), entry.getSecond()));
			}
			return result;
		}
	}
}
