/*
 * Maps a Java field type to a column kind: resolveJava checks Collection first, then @JcPaClass,
 * then the listed classes in declaration order.
 */
package jc.lib.container.db.util.types;

import java.util.Collection;

import jc.lib.container.db.persistence.util.JcPAClass;
import jc.lib.lang.JcUArray;

/**
 * The kinds of column, each with its SQL type and the Java types it stores; the first of those is
 * the one a value is read back as.
 */
public enum JcDbVarTypeE {
	BOOLEAN("BOOLEAN", Boolean.class, boolean.class),
	BYTE("TINYINT", Byte.class, byte.class),
	SHORT("SMALLINT", Short.class, short.class),
	INT("INT", Integer.class, int.class),
	LONG("BIGINT", Long.class, long.class),
	FLOAT("REAL", Float.class, float.class),
	DOUBLE("DOUBLE PRECISION", Double.class, double.class),
	STRING("VARCHAR", String.class),
	/** a @JcPaClass reference, stored as the referenced object's id */
	CLASS("INT"),
	/** any Collection, stored in a link table instead of a column */
	COLLECTION(null);

	/**
	 * Null only for COLLECTION, which has no column of its own.
	 */
	public final String		mSqlType;
	/**
	 * Empty for CLASS and COLLECTION, so the scan in resolveJava never picks them.
	 */
	public final Class<?>[]	mJavaClasses;

	private JcDbVarTypeE(final String pSqlType, final Class<?>... pJavaClasses) {
		mSqlType = pSqlType;
		mJavaClasses = pJavaClasses;
	}

	public static JcDbVarTypeE resolveJava(final Class<?> pClass) throws IllegalArgumentException {
		if (Collection.class.isAssignableFrom(pClass)) return COLLECTION;
		if (JcPAClass.isJcPaClass(pClass)) return CLASS;
		for (final JcDbVarTypeE type : values()) {
			// E.g. int.class matches INT through {Integer.class, int.class}; char has no entry and
			// falls through to the exception.
			if (JcUArray.contains(pClass, type.mJavaClasses)) return type;
		}
		throw new IllegalArgumentException("Type '" + pClass + "' can not be stored!");
	}
}
