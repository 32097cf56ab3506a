/*
 * Reflection helpers for classes marked with @JcPaClass. They find the id field named by the
 * annotation's idVarName, read and write that id as an int, and classify types as primitive
 * (declaring JcPrimitiveIf) or persistable. getId and setId both go through getIdField, which
 * throws if the annotation or the field is missing or if the field is not byte, short, int or
 * long.
 */
package jc.lib.container.db.persistence.util;

import java.lang.reflect.Field;

import jc.lib.container.db.persistence.JcPersistenceAPI;
import jc.lib.container.db.persistence.interfaces.JcPaClass;
import jc.lib.lang.JcUArray;
import jc.lib.lang.exception.JcXImplementationError;
import jc.lib.lang.reflect.JcFieldAccess;
import jc.lib.lang.reflect.JcUField;
import jc.lib.lang.variable.JcPrimitiveIf;

public class JcPAClass {
	//#########################################################
	//###
	//### Accessors
	//###
	//#########################################################

	public static int getId(Object pObject) throws IllegalArgumentException, IllegalAccessException {
		// Null yields NULL_ID, so a real id with that value cannot be told apart from it.
		if (pObject == null)							return JcPersistenceAPI.NULL_ID;
		final Class<?> clazz = pObject.getClass();
		final Field idField = getIdField(clazz);
		try (JcFieldAccess fa = new JcFieldAccess(idField)) {
			// Each allowed type is boxed to a Number, so one path reads all four. A long id is
			// narrowed to int, which keeps only its low 32 bits.
			return ((Number) idField.get(pObject)).intValue(); //returns value of field, whichever integral type it has
		}
	}
	
	public static Object setId(Object pObject, int pID) throws IllegalArgumentException, IllegalAccessException {
		if (pObject == null)							return null;
		final Class<?> clazz = pObject.getClass();
		final Field idField = getIdField(clazz);
		try (JcFieldAccess fa = new JcFieldAccess(idField)) {
			// Narrowing casts keep only the low bits: an id of 300 written to a byte field stores
			// 44 (300 - 256). For a long field, setInt widens the int to long.
			if (idField.getType() == byte.class)			idField.setByte(pObject, (byte) pID);
			else if (idField.getType() == short.class)		idField.setShort(pObject, (short) pID);
			else											idField.setInt(pObject, pID);
		}
		return pObject;
	}

	public static Field getIdField(final Class<?> pClass) throws IllegalArgumentException {
		final JcPaClass annotation = pClass.getAnnotation(JcPaClass.class);
		// A missing annotation is reported as JcXImplementationError, while a missing or wrongly
		// typed id field raises IllegalArgumentException.
		if (annotation == null)	throw new JcXImplementationError("Class is not a '" + JcPaClass.class.getSimpleName() + "': '" + pClass + "'");
		final String idVarName = annotation.idVarName();
		final Field idField = JcUField.getObjectField(pClass, idVarName);
		if (idField == null)	throw new IllegalArgumentException("Class '" + pClass + "' has field '" + idVarName + "' defined as primary ID variable, but no such member!");
		if (idField.getType() != byte.class && idField.getType() != short.class && idField.getType() != int.class && idField.getType() != long.class)
			throw new IllegalArgumentException("Field '" + idField + "' is defined as '" + idField.getType() + "', but must be of byte, short, int or long!");
		return idField;
	}

	
	//#########################################################
	//###
	//### Static 
	//###
	//#########################################################
	public static boolean isPrimitiveType(Class<?> pClass) {
		// getInterfaces lists only the interfaces that pClass declares itself, so a subclass of a
		// JcPrimitiveIf implementor that does not redeclare it is not counted as primitive.
		return JcUArray.contains (JcPrimitiveIf.class, pClass.getInterfaces());
	}
	
	public static boolean isJcPaClass(Class<?> pClass) {
		return pClass.isAnnotationPresent(JcPaClass.class);
	}
	
	public static boolean isAcceptableType(Class<?> pClass) {
		if (isPrimitiveType(pClass))				return true;
		if (isJcPaClass(pClass))					return true;
		return false;
	}
	
	/* ---------------------------------------------------------------- *
	 * 
	 * @param pClass		class to check; must be a primitive type or carry the @JcPaClass annotation
	 * ---------------------------------------------------------------- */
	public static void isAcceptableType_throwEx(final Class<?> pClass) {
		// Returns quietly for a primitive or annotated class and throws for anything else.
		if (!isAcceptableType(pClass))
			throw new IllegalArgumentException("Class '" + pClass + "' does not have the annotation '" + JcPaClass.class + "'!");
		
		
	}
}
