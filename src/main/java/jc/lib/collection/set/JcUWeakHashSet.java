/*
 * Builds a Set backed by a WeakHashMap, so an element referenced nowhere else can drop out of it.
 */
package jc.lib.collection.set;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class JcUWeakHashSet {
	/**
	 * @return a set that holds its elements weakly
	 */
	public static <T> Set<T> create(final Class<T> pClass) {
		return Collections.newSetFromMap(new WeakHashMap<T, Boolean>());
	}
}
