/*
 * Builds an object of a stored class through its declared no-argument constructor.
 */
package jc.lib.container.db.persistence.util;

import java.lang.reflect.Constructor;

public class JcPAClassInstatiation {
	/**
	 * @return a new object made through the class's no-argument constructor
	 */
	public static <T> T createInstance(final Class<T> pClass) throws IllegalArgumentException {
		try {
			final Constructor<T> constructor = pClass.getDeclaredConstructor();
			// Makes private constructors usable too; any reflective failure, such as a missing
			// constructor, becomes an IllegalArgumentException.
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (final ReflectiveOperationException e) {
			throw new IllegalArgumentException("Class '" + pClass + "' can not be made through a no-argument constructor!", e);
		}
	}
}
