/*
 * Reflection helpers: one finds a field by name, starting at the class and moving up its
 * superclasses; the other reads a field's generic type argument.
 */
package jc.lib.lang.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;

public class JcUField {
	/**
	 * @return the field of that name declared in the class or a superclass, null where there is none
	 */
	public static Field getObjectField(final Class<?> pClass, final String pName) {
		for (Class<?> c = pClass; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(pName);
			} catch (final NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	/**
	 * @return the class of the field's type argument at that index (List&lt;B&gt; and 0 give B)
	 */
	public static Class<?> getGenericType(final Field pField, final int pIndex) {
		// Requires a parameterized field type whose argument is a plain class; a raw type or a
		// wildcard makes a cast throw ClassCastException.
		return (Class<?>) ((ParameterizedType) pField.getGenericType()).getActualTypeArguments()[pIndex];
	}
}
