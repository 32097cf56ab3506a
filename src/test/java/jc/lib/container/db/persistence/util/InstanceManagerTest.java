/*
 * Checks InstanceManager as a registry looked up by class and id.
 */
package jc.lib.container.db.persistence.util;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import jc.lib.container.db.persistence.interfaces.JcPaClass;

class InstanceManagerTest {
	@JcPaClass
	static class Item {
		int mId;

		Item(final int pId) {
			mId = pId;
		}
	}

	@Test
	void findsByClassAndIdReplacesSameIdAndForgetsUnregistered() throws Exception {
		final InstanceManager im = new InstanceManager();
		final Item first = new Item(1);
		final Item other = new Item(2);
		im.registerObject(first);
		im.registerObject(other);
		assertSame(first, im.getObject(Item.class, 1));

		final Item second = new Item(1);
		// A second object with the same class and id takes the first one's place.
		im.registerObject(second);
		assertSame(second, im.getObject(Item.class, 1));

		im.unregisterObject(second);
		// Unregistering removes only that object's entry; the other id is still found.
		assertNull(im.getObject(Item.class, 1));
		assertSame(other, im.getObject(Item.class, 2));
	}
}
