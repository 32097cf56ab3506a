/*
 * Checks that dependencies come out first and that a cycle is broken by taking the first item
 * left.
 */
package jc.lib.collection.tree.dependency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JcDependencyTreeTest {
	@Test
	void handsOutDependenciesFirstAndBreaksCycles() {
		final JcDependencyTree<String> tree = new JcDependencyTree<>();
		tree.addDependency("a", "b");
		tree.addDependency("b", "c");
		tree.addDependency("x", "y");
		tree.addDependency("y", "x");
		final StringBuilder order = new StringBuilder();
		while (!tree.isEmpty()) {
			String item = tree.getIndependentItem();
			if (item == null) item = tree.getDependentItem();
			tree.removeIndependentItem(item);
			order.append(item);
		}
		// Keys are in order a, b, c, x, y: c comes first, then b and a. x and y wait on each
		// other, so getDependentItem takes x and y follows.
		assertEquals("cbaxy", order.toString());
		assertNull(tree.getDependentItem());
		assertTrue(tree.isEmpty());
	}
}
