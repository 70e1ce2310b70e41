/*
 * Builds two fixed lookup tables at class load: from each primitive class to its wrapper class,
 * and the reverse. They cover the eight primitives plus void.
 */
package app.util.primitives;

import java.util.Collections;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class PrimitiveWrappers {
	public static final Map boxedTypes;
	public static final Map primitiveTypes;

	static {
		// LinkedHashMap keeps insertion order, so iteration runs from boolean to void as listed.
		// Both maps are then wrapped read-only, so a put on them throws
		// UnsupportedOperationException.
		Map boxed = new LinkedHashMap(16);
		Map primitives = new LinkedHashMap(16);
		Class clazz = boolean.class;
		boxed.put(clazz, Boolean.class);
		primitives.put(Boolean.class, clazz);
		clazz = byte.class;
		boxed.put(clazz, Byte.class);
		primitives.put(Byte.class, clazz);
		clazz = char.class;
		boxed.put(clazz, Character.class);
		primitives.put(Character.class, clazz);
		clazz = double.class;
		boxed.put(clazz, Double.class);
		primitives.put(Double.class, clazz);
		clazz = float.class;
		boxed.put(clazz, Float.class);
		primitives.put(Float.class, clazz);
		clazz = int.class;
		boxed.put(clazz, Integer.class);
		primitives.put(Integer.class, clazz);
		clazz = long.class;
		boxed.put(clazz, Long.class);
		primitives.put(Long.class, clazz);
		clazz = short.class;
		boxed.put(clazz, Short.class);
		primitives.put(Short.class, clazz);
		clazz = void.class;
		boxed.put(clazz, Void.class);
		primitives.put(Void.class, clazz);
		boxedTypes = Collections.unmodifiableMap(boxed);
		primitiveTypes = Collections.unmodifiableMap(primitives);
	}
}
