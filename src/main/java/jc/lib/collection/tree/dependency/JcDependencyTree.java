/*
 * Orders items so that each comes after the items it depends on. Each key maps to the set of its
 * dependencies not yet removed. A caller repeatedly takes getIndependentItem, or getDependentItem
 * when only cycles remain, and passes the item to removeIndependentItem, which also frees items
 * waiting on it.
 */
package jc.lib.collection.tree.dependency;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Items with the items they depend on, handed out so that an item comes after its dependencies.
 * Insertion order is kept, so the same input always gives the same order.
 */
public class JcDependencyTree<T> {
	private final LinkedHashMap<T, LinkedHashSet<T>> mItem2Dependencies = new LinkedHashMap<>();

	public void addDependency(final T pItem, final T pDependsOn) {
		mItem2Dependencies.computeIfAbsent(pItem, k -> new LinkedHashSet<>()).add(pDependsOn);
		// Registers the dependency as an item too, with no dependencies of its own, so it can be
		// handed out first.
		mItem2Dependencies.computeIfAbsent(pDependsOn, k -> new LinkedHashSet<>());
	}

	/**
	 * @return an item none of whose dependencies is left, else null
	 */
	public T getIndependentItem() {
		for (final Map.Entry<T, LinkedHashSet<T>> e : mItem2Dependencies.entrySet()) {
			if (e.getValue().isEmpty()) return e.getKey();
		}
		return null;
	}

	/**
	 * @return any item left (the way out of a cycle), null when empty
	 */
	public T getDependentItem() {
		if (isEmpty()) return null;
		return mItem2Dependencies.keySet().iterator().next();
	}

	/**
	 * Removes the item and every edge to or from it, however it was picked.
	 */
	public void removeIndependentItem(final T pItem) {
		mItem2Dependencies.remove(pItem);
		// Clears the item from every waiting set, which may leave other items with no
		// dependencies.
		for (final LinkedHashSet<T> dependencies : mItem2Dependencies.values()) {
			dependencies.remove(pItem);
		}
	}

	public boolean isEmpty() {
		return mItem2Dependencies.isEmpty();
	}

	public void printSatisfaction() {
		for (final Map.Entry<T, LinkedHashSet<T>> e : mItem2Dependencies.entrySet()) {
			System.out.println(e.getKey() + " waits for " + e.getValue());
		}
	}
}
