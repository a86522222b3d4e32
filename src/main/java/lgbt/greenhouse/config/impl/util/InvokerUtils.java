package lgbt.greenhouse.config.impl.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapDecoder;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import lgbt.greenhouse.config.impl.codec.CommonFieldEntry;

import org.apache.commons.lang3.reflect.ConstructorUtils;
import org.jspecify.annotations.Nullable;

/**
 * A standard library of use-case methods for certain instances within a config use-case.
 */
public class InvokerUtils {
	
	/**
	 * Resolved once, at class initialization. If RecursiveCodec lacks a Supplier field named
	 * "wrapped", or that field cannot be accessed, orElseThrow makes loading this class fail.
	 */
	private static final MethodHandle RECURSIVE_CODEC_WRAPPED = find(lookup -> MethodHandles.privateLookupIn(Codec.RecursiveCodec.class, lookup).findGetter(Codec.RecursiveCodec.class, "wrapped", Supplier.class)).orElseThrow();
	/**
	 * Same as above for the MapDecoder field "decoder" of RecordCodecBuilder.
	 */
	private static final MethodHandle RECORD_CODEC_BUILDER_DECODER = find(lookup -> MethodHandles.privateLookupIn(RecordCodecBuilder.class, lookup).findGetter(RecordCodecBuilder.class, "decoder", MapDecoder.class)).orElseThrow();
	
	/**
	 * Create an object and throw an error if it couldn't be made.
	 *
	 * @param modId The id of the mod in question.
	 * @param clazz The class to create.
	 * @param fields The {@link CommonFieldEntry} items to use as arguments.
	 * @return The object. Or, not.
	 */
	public static <V> Supplier<V> createFromFieldsOrThrow(String modId, Class<V> clazz, List<CommonFieldEntry<V, Object>> fields) {
		// Construction is deferred: each get() builds a new object. Any failure is rethrown as a
		// RuntimeException naming the class and the mod id.
		return () -> {
			try {
				return InvokerUtils.createFromFields(clazz, fields);
			} catch (Throwable throwable) {
				throw new RuntimeException("Failed to create config object of class '" + clazz + "' within config '" + modId + "'", throwable);
			}
		};
	}
	
	/**
	 * Create an object and throw an error if it couldn't be made.
	 *
	 * @param modId The id of the mod in question.
	 * @param clazz The class to create.
	 * @param values The values to provide.
	 * @return The object. Or, not.
	 */
	public static <V> Supplier<V> createFromArrayOrThrow(String modId, Class<V> clazz, Object[] values) {
		return () -> {
			try {
				// The cast to V is unchecked, so a wrong type only surfaces where the caller uses
				// the result.
				return (V) findConstructorForValues(clazz, values).invokeWithArguments(values);
			} catch (Throwable throwable) {
				throw new RuntimeException("Failed to create config object of class '" + clazz + "' within config '" + modId + "'", throwable);
			}
		};
	}
	
	/**
	 * Create an object with the provided fields' default values as arguments.
	 *
	 * @param clazz The class to create.
	 * @param fields The {@link CommonFieldEntry} items to use as arguments.
	 * @return The object.
	 * @throws Throwable If anything goes wrong.
	 */
	public static <V> V createFromFields(Class<V> clazz, List<CommonFieldEntry<V, Object>> fields) throws Throwable {
		// Arguments follow the list order, which must match the constructor's parameter order. For
		// example, fields [a, b] need a constructor of the form (A, B).
		Object[] values = new Object[fields.size()];
		
		for (int index = 0; index < values.length; index++) {
			values[index] = fields.get(index).defaultValue();
		}
		
		return (V) findConstructorForValues(clazz, values).invokeWithArguments(values);
	}
	
	/**
	 * Find a constructor that matches the provided values.
	 *
	 * @param clazz The class to find a constructor on.
	 * @param values The values to match.
	 * @return A valid {@link MethodHandle} for the class and values.
	 */
	public static MethodHandle findConstructorForValues(Class<?> clazz, Object[] values) {
		// Matching uses each value's runtime class, so a null value throws NullPointerException
		// here.
		Class<?>[] valueClasses = Arrays.stream(values).map(Object::getClass).toArray(Class<?>[]::new);
		Constructor<?> constructor = ConstructorUtils.getMatchingAccessibleConstructor(clazz, valueClasses);
		
		if (constructor == null) {
			throw new RuntimeException("Could not find public constructor for class '" + clazz + "' for values '" + Arrays.toString(values) + "'");
		}
		
		// Unreflected with this class's own lookup. An inaccessible constructor leaves the
		// Optional empty, which is reported below.
		Optional<MethodHandle> methodHandle = find(lookup -> lookup.unreflectConstructor(constructor));
		
		if (methodHandle.isEmpty()) {
			throw new RuntimeException("Could not unreflect public constructor for class '" + clazz + "' for values '" + Arrays.toString(values) + "'");
		}
		
		// Never null here, because emptiness is rejected just above.
		return methodHandle.orElse(null);
	}
	
	/**
	 * Attempts to get the inner codec from a RecursiveCodec.
	 *
	 * @param codec The expected recursive codec.
	 * @return the internal codec, or the codec if the provided codec is not a RecursiveCodec.
	 */
	public static Codec<?> mapAwayFromRecursiveCodec(Codec<?> codec) {
		// Codecs that are not recursive are returned unchanged.
		return codec instanceof Codec.RecursiveCodec<?> recursiveCodec ? invokeInternalCodecFromRecursiveCodec(recursiveCodec) : codec;
	}
	
	/**
	 * Gets the inner codec from a RecursiveCodec.
	 *
	 * @param recursiveCodec The expected recursive codec.
	 * @return The internal codec.
	 * @throws NullPointerException If there is no internal codec found.
	 */
	public static Codec<?> invokeInternalCodecFromRecursiveCodec(Codec.RecursiveCodec<?> recursiveCodec) {
		try {
			// The field holds a Supplier, and get() may build the codec at this point. Any
			// failure, or a supplier that does not yield a Codec, ends in the NullPointerException
			// below.
			Object wrapped = RECURSIVE_CODEC_WRAPPED.invoke(recursiveCodec);
			
			if (wrapped instanceof Supplier<?> wrappedSupplier) {
				if (wrappedSupplier.get() instanceof Codec<?> wrappedCodec) {
					return wrappedCodec;
				}
			}
		} catch (Throwable throwable) {
			// DO NOTHING.
		}
		
		throw new NullPointerException("Could not obtain 'wrapped' field within RecursiveCodec.");
	}
	
	/**
	 * Attempts to get the inner codec from an unsafe map codec as defined within {@link MapCodec#unsafeMapCodec(Codec)}.
	 *
	 * @param mapCodec The expected unsafe map codec.
	 * @return If not null, the internal codec. Else, the unsafe map codec was not what was expected.
	 */
	public static <E> @Nullable Codec<E> mapAwayFromUnsafeMapCodec(MapCodec<E> mapCodec) {
		// Recognizes the codec by a declared field "val$codec" plus a static String
		// COMPRESSED_VALUE_KEY. The key handle is only a presence check and is never invoked. Any
		// mismatch or reflective failure returns null instead of throwing.
		try {
			Class<?> clazz = mapCodec.getClass();
			Field field = clazz.getDeclaredField("val$codec");
			Optional<MethodHandle> valueHandle = find(lookup -> MethodHandles.privateLookupIn(clazz, lookup).findStaticGetter(clazz, "COMPRESSED_VALUE_KEY", String.class));
			Optional<MethodHandle> codecHandle = find(lookup -> MethodHandles.privateLookupIn(clazz, lookup).unreflectGetter(field));
			
			if (valueHandle.isEmpty()) return null;
			if (codecHandle.isEmpty()) return null;
			
			Object codecObj = codecHandle.get().invoke(mapCodec);
			
			if (codecObj instanceof Codec<?> codec) {
				return (Codec<E>) codec;
			} else return null;
		} catch (Throwable throwable) {
			return null;
		}
	}
	
	/**
	 * Gets the inner builder from {@link lgbt.greenhouse.config.impl.config.builder.ConfigCodecBuilder#codec(RecordCodecBuilder, RecordCodecBuilder)} from a {@code fieldOf} {@link MapCodec}.
	 *
	 * @param mapCodec The expected {@code fieldOf} {@link MapCodec}.
	 * @return If not null, the internal {@link RecordCodecBuilder}.
	 * Else, the map codec was not what was expected, or the {@link RecordCodecBuilder} within {@link lgbt.greenhouse.config.impl.config.builder.ConfigCodecBuilder#codec} stopped existing.
	 */
	public static <E> @Nullable RecordCodecBuilder<?, ?> invokeInternalBuilderFromRecordCodec(MapCodec<E> mapCodec) {
		// Same pattern, keyed on a declared field "val$builder". Any mismatch or failure returns
		// null.
		try {
			Class<?> clazz = mapCodec.getClass();
			Field field = clazz.getDeclaredField("val$builder");
			Optional<MethodHandle> handle = find(lookup -> MethodHandles.privateLookupIn(clazz, lookup).unreflectGetter(field));
			
			if (handle.isPresent()) {
				Object builderObj = handle.get().invoke(mapCodec);
				
				if (builderObj instanceof RecordCodecBuilder<?, ?> rcb) {
					return rcb;
				} else return null;
			} else return null;
		} catch (Throwable throwable) {
			return null;
		}
	}
	
	/**
	 * Gets the inner decoder from a RecordCodecBuilder.
	 *
	 * @param recordCodecBuilder The expected RecordCodecBuilder.
	 * @return The internal codec.
	 * @throws NullPointerException If there is no internal decoder found.
	 */
	public static MapDecoder<?> invokeDecoderFromRecordCodecBuilder(RecordCodecBuilder<?, ?> recordCodecBuilder) {
		try {
			// Any failure, or a value that is not a MapDecoder, ends in the NullPointerException
			// below.
			Object decoderObj = RECORD_CODEC_BUILDER_DECODER.invoke(recordCodecBuilder);
			
			if (decoderObj instanceof MapDecoder<?> decoder) {
				return decoder;
			}
		} catch (Throwable throwable) {
			// DO NOTHING.
		}
		
		throw new NullPointerException("Could not obtain 'decoder' field within RecordCodecBuilder.");
	}
	
	/**
	 * Loop through the fields within a {@link MapDecoder.Implementation} obtained from {@link #invokeDecoderFromRecordCodecBuilder}, and retrieve every {@link MapDecoder} and {@link RecordCodecBuilder}.
	 *
	 * @param decoder The {@link MapDecoder} to loop through(typically said implementation).
	 * @return A {@link List} of all of the found codecs, for analyzing for use.
	 */
	public static List<MapDecoder<?>> invokeDecodersFromRecordCodecDecoder(MapDecoder<?> decoder) {
		// Recursive walk that flattens nested decoders into one list. Order follows
		// getDeclaredFields, which the JVM does not guarantee.
		List<MapDecoder<?>> decoders = new ArrayList<>();
		
		Class<?> clazz = decoder.getClass();
		
		// Any failure stops the walk and returns the decoders collected so far, rather than an
		// error.
		try {
			for (Field field : clazz.getDeclaredFields()) {
				// If the getter cannot be found, orElseThrow throws. That is caught below and ends
				// the walk.
				Object object = find(lookup -> MethodHandles.privateLookupIn(clazz, lookup).unreflectGetter(field)).orElseThrow().invoke(decoder);
				
				if (object instanceof MapDecoder<?> dec) {
					decoders.addAll(invokeDecodersFromRecordCodecDecoder(dec));
				}
				
				else if (object instanceof RecordCodecBuilder<?, ?> recordCodecBuilder) {
					MapDecoder<?> dec = invokeDecoderFromRecordCodecBuilder(recordCodecBuilder);
					
					// Builders held in fields whose names start with "val$function" are expanded
					// further. Any other builder contributes its decoder as a single entry.
					if (field.getName().startsWith("val$function")) {
						decoders.addAll(invokeDecodersFromRecordCodecDecoder(dec));
					} else {
						decoders.add(dec);
					}
				}
			}
		} catch (Throwable ignored) {
			// DO NOTHING.
		}
		
		return decoders;
	}
	
	private interface Finder {
		
		MethodHandle find(MethodHandles.Lookup lookup) throws NoSuchMethodException, NoSuchFieldException, IllegalAccessException;
	}
	
	/**
	 * Only these lookup failures become empty. Other exceptions, such as IllegalArgumentException
	 * from privateLookupIn, propagate to the caller.
	 */
	private static Optional<MethodHandle> find(Finder finder) {
		try {
			return Optional.of(finder.find(MethodHandles.lookup()));
		} catch (NoSuchMethodException | NoSuchFieldException | NullPointerException | IllegalAccessException throwable) {
			return Optional.empty();
		}
	}
}
