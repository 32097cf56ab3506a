/*
 * convertToArray copies a collection into an Object array; contains scans the array with each
 * element's equals.
 */
package jc.lib.lang;

import java.util.Collection;

public class JcUArray {
	public static <T> Object[] convertToArray(final Collection<T> pItems) {
		return pItems.toArray();
	}

	public static <T> boolean contains(final T pItem, final T[] pArray) {
		for (final T t : pArray) {
			if (t.equals(pItem)) return true;
		}
		return false;
	}
}
