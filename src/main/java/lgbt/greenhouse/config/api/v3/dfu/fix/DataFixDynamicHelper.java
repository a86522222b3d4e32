package lgbt.greenhouse.config.api.v3.dfu.fix;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Static helpers for inspecting and extending Dynamic values inside data fixes; they return new
 * Dynamic values and leave the input as it was.
 */
public class DataFixDynamicHelper {

	/**
	 * Same as calling {@link #testList(Dynamic, Predicate<Dynamic>) testList(toTest, dynamic -> true)}.
	 *
	 * @param toTest the {@link Dynamic} to test.
	 * @return is the given {@link Dynamic} a list?
	 */
	public static boolean isList(Dynamic<?> toTest) {
		// An empty list counts as a list, since allMatch holds on an empty stream.
		return testList(toTest, dynamic -> true);
	}

	/**
	 * Tests if a {@link Dynamic} is a list according to the given contents predicate.
	 *
	 * @param toTest the {@link Dynamic} to test.
	 * @param mustMatch the {@link Predicate}<{@link Dynamic}> to test each value in the list. Invalid objects in this list must return {@code false}.
	 * @return is the given {@link Dynamic} a list according to the provided parameters?
	 */
	public static boolean testList(Dynamic<?> toTest, Predicate<Dynamic<?>> mustMatch) {
		// Identity mapping: only the list shape is checked here, and the contents are left to
		// mustMatch.
		DataResult<? extends List<? extends Dynamic<?>>> dynamicList = toTest.asListOpt(dynamic -> dynamic);
		// getPartialOrThrow cannot throw here because && only reaches it after isSuccess is true.
		return dynamicList.isSuccess() && dynamicList.getPartialOrThrow().stream().allMatch(mustMatch);
	}

	/**
	 * Same as calling {@link #testMap(Dynamic, Predicate<Dynamic>) testMap(toTest, dynamic -> true)}.
	 *
	 * @param toTest the {@link Dynamic} to test.
	 * @return is the given {@link Dynamic} a map?
	 */
	public static boolean isMap(Dynamic<?> toTest) {
		return testMap(toTest, dynamic -> true);
	}

	/**
	 * Tests if a {@link Dynamic} is a map according to the given contents predicate.
	 *
	 * @param toTest the {@link Dynamic} to test.
	 * @param mustMatch the {@link Predicate}<{@link Dynamic}> to test each value in the map. Invalid objects in this map must return {@code false}.
	 * @return is the given {@link Dynamic} a map according to the provided parameters?
	 */
	public static boolean testMap(Dynamic<?> toTest, Predicate<Dynamic<?>> mustMatch) {
		DataResult<? extends Map<? extends Dynamic<?>, ? extends Dynamic<?>>> dynamicMap = toTest.asMapOpt(dynamic -> dynamic, dynamic -> dynamic);
		// Only map values are tested; keys never reach mustMatch. An empty map returns true.
		return dynamicMap.isSuccess() && dynamicMap.getPartialOrThrow().values().stream().allMatch(mustMatch);
	}

	/**
	 * Adds the given values to the given {@code field}, assuming it is a list.
	 * If the given {@link Dynamic} is not a list, this method will throw.
	 *
	 * @param field the list to add the values to.
	 * @param dynamicMapper the method that turns each object into a {@link Dynamic} representing it.
	 * @param values the values to add to the list that {@code field} represents.
	 * @return the {@link Dynamic} equivalent to {@code field}, but with {@code values} added to the end of it.
	 */
	@SafeVarargs
	public static <T, V> Dynamic<T> addToList(Dynamic<T> field, BiFunction<Dynamic<T>, V, Dynamic<T>> dynamicMapper, V... values) {
		// Throws IllegalStateException before any value is mapped, so dynamicMapper never runs for
		// a non-list field.
		throwIfNotList(field);
		return addToList(field, toListValues(field, dynamicMapper, values));
	}

	/**
	 * Adds the given values to the given {@code field}, assuming it is a list.
	 * If a value to be added already exists in {@code field}, it will not be added.
	 * If the given {@link Dynamic} is not a list, this method will throw.
	 *
	 * @param field the list to add the values to.
	 * @param dynamicMapper the method that turns each object into a {@link Dynamic} representing it.
	 * @param values the values to add to the list that {@code field} represents.
	 * @return the {@link Dynamic} equivalent to {@code field}, but with {@code values} added to the end of it.
	 * @see #addToList(Dynamic, BiFunction, Object...)
	 */
	@SafeVarargs
	public static <T, V> Dynamic<T> addToListUnique(Dynamic<T> field, BiFunction<Dynamic<T>, V, Dynamic<T>> dynamicMapper, V... values) {
		throwIfNotList(field);
		return addToList(field, toUniqueListValues(field, dynamicMapper, values));
	}

	/**
	 * Adds the given values to the given {@code field}, assuming it is a list.
	 * If the given {@link Dynamic} is not a list, it will be turned into a list along with the given values.
	 *
	 * @param field the list to add the values to.
	 * @param dynamicMapper the method that turns each object into a {@link Dynamic} representing it.
	 * @param values the values to add to the list that {@code field} represents.
	 * @return the {@link Dynamic} equivalent to {@code field}, but with {@code values} added to the end of it if it is originally a list.
	 */
	@SafeVarargs
	public static <T, V> Dynamic<T> addOrTurnIntoList(Dynamic<T> field, BiFunction<Dynamic<T>, V, Dynamic<T>> dynamicMapper, V... values) {
		if (isList(field)) {
			return addToList(field, dynamicMapper, values);
		} else {
			// The original value becomes the first element: a string "a" with values "b" and "c"
			// becomes ["a", "b", "c"].
			return turnIntoList(field, toListValues(field, dynamicMapper, values));
		}
	}

	/**
	 * Adds the given values to the given {@code field}, assuming it is a list.
	 * If a value to be added already exists in {@code field}, it will not be added.
	 * If the given {@link Dynamic} is not a list, it will be turned into a list along with the given values.
	 *
	 * @param field the list to add the values to.
	 * @param dynamicMapper the method that turns each object into a {@link Dynamic} representing it.
	 * @param values the values to add to the list that {@code field} represents.
	 * @return the {@link Dynamic} equivalent to {@code field}, but with {@code values} added to the end of it if it is originally a list.
	 * @see #addOrTurnIntoList(Dynamic, BiFunction, Object...)
	 */
	@SafeVarargs
	public static <T, V> Dynamic<T> addOrTurnIntoListUnique(Dynamic<T> field, BiFunction<Dynamic<T>, V, Dynamic<T>> dynamicMapper, V... values) {
		if (isList(field)) {
			return addToListUnique(field, dynamicMapper, values);
		} else {
			return turnIntoList(field, toUniqueListValues(field, dynamicMapper, values));
		}
	}

	@SafeVarargs
	private static <T, V> Stream<Dynamic<T>> toListValues(Dynamic<T> field, BiFunction<Dynamic<T>, V, Dynamic<T>> valueCreator, V... values) {
		// Lazy: dynamicMapper runs only when the stream is consumed, and always receives field as
		// its first argument.
		return Arrays.stream(values)
				.map(v -> valueCreator.apply(field, v));
	}

	@SafeVarargs
	private static <T, V> Stream<Dynamic<T>> toUniqueListValues(Dynamic<T> field, BiFunction<Dynamic<T>, V, Dynamic<T>> valueCreator, V... values) {
		// Each candidate is checked only against the elements already in field, not against the
		// other new values, so two equal values passed together are both added.
		return toListValues(field, valueCreator, values)
				.filter(toCheck -> {
					// field is read again for every candidate value; a field that is not a list is
					// its own single element.
					for (Dynamic<T> existing : isList(field) ? field.asList(dynamic -> dynamic) : List.of(field)) {
						if (toCheck.equals(existing)) {
							return false;
						}
					}
					return true;
				});
	}

	private static void throwIfNotList(Dynamic<?> field) {
		if (!isList(field)) {
			throw new IllegalStateException("Expected a list");
		}
	}

	private static <T> Dynamic<T> addToList(Dynamic<T> field, Stream<Dynamic<T>> valuesToAdd) {
		// Existing elements come first, then the new values in argument order.
		return field.createList(Stream.concat(field.asStream(), valuesToAdd));
	}

	private static <T> Dynamic<T> turnIntoList(Dynamic<T> field, Stream<Dynamic<T>> valuesToAdd) {
		// The original field is kept as the first element, followed by the new values.
		return field.createList(Stream.concat(Stream.of(field), valuesToAdd));
	}
}
