/*
 * Checks how JcPAClass finds and uses the id field named by @JcPaClass.
 */
package jc.lib.container.db.persistence.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import jc.lib.container.db.persistence.interfaces.JcPaClass;
import jc.lib.lang.exception.JcXImplementationError;

class JcPAClassTest {
	@JcPaClass
	static class WithId {
		private int mId;
	}

	/**
	 * The id field is private and declared in the superclass, yet setId and getId reach it.
	 */
	@JcPaClass
	static class SubWithId extends WithId {
		// the id field is the superclass's
	}

	@JcPaClass
	static class LongId {
		/**
		 * A long id is accepted as integral.
		 */
		long mId;
	}

	static class NotAnnotated {
		int mId;
	}

	/**
	 * idVarName names a field the class lacks.
	 */
	@JcPaClass(idVarName = "mKey")
	static class MissingId {
		int mId;
	}

	@JcPaClass
	static class TextId {
		/**
		 * A String id is not integral.
		 */
		String mId;
	}

	@Test
	void idIsReadAndSetOnlyOnAnnotatedClassWithIntegralIdField() throws Exception {
		final SubWithId o = new SubWithId();
		JcPAClass.setId(o, 7);
		assertEquals(7, JcPAClass.getId(o));
		final LongId l = new LongId();
		JcPAClass.setId(l, 8);
		assertEquals(8, JcPAClass.getId(l));
		// The failures differ: a missing annotation throws JcXImplementationError, while a missing
		// or non-integral id field throws IllegalArgumentException.
		assertThrows(JcXImplementationError.class, () -> JcPAClass.getIdField(NotAnnotated.class));
		assertThrows(IllegalArgumentException.class, () -> JcPAClass.getIdField(MissingId.class));
		assertThrows(IllegalArgumentException.class, () -> JcPAClass.getIdField(TextId.class));
	}
}
