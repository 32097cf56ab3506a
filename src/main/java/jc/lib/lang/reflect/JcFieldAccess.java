/*
 * Opens a field to reflection inside a try-with-resources block and restores its earlier
 * accessibility on close.
 */
package jc.lib.lang.reflect;

import java.lang.reflect.Field;

/**
 * Makes a field accessible for a try block; close() gives it back its earlier accessibility.
 */
public class JcFieldAccess implements AutoCloseable {
	private final Field		mField;
	private final boolean	mWasAccessible;

	@SuppressWarnings("deprecation")
	public JcFieldAccess(final Field pField) {
		mField = pField;
		// Records the flag before overriding it.
		mWasAccessible = pField.isAccessible();
		pField.setAccessible(true);
	}

	@Override
	public void close() {
		mField.setAccessible(mWasAccessible);
	}
}
