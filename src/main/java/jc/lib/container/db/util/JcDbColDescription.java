/*
 * Pairs a field with the kind of its column.
 */
package jc.lib.container.db.util;

import java.lang.reflect.Field;

import jc.lib.container.db.util.types.JcDbVarTypeE;

/**
 * A stored field and the kind of its column.
 */
public class JcDbColDescription {
	public final Field			mField;
	private final JcDbVarTypeE	mVarType;

	public JcDbColDescription(final Field pField) {
		mField = pField;
		// The kind is resolved once, so an unstorable field type throws when the description is
		// built.
		mVarType = JcDbVarTypeE.resolveJava(pField.getType());
	}

	public JcDbVarTypeE getVarType() {
		return mVarType;
	}
}
