/*
 * Collects a class's stored fields by walking from the class up through its superclasses, the
 * class's own fields first. Each kept field becomes a JcDbColDescription, and fields of kind CLASS
 * or COLLECTION are also listed separately.
 */
package jc.lib.container.db.persistence.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import jc.lib.container.db.util.JcDbColDescription;
import jc.lib.container.db.util.types.JcDbVarTypeE;

/**
 * The stored fields of a class (not static, transient or synthetic; declared in the class or a
 * superclass), and among them the references to other stored classes.
 */
public class ClassDescription {
	public final ArrayList<JcDbColDescription>	fields					= new ArrayList<>();
	public final ArrayList<Field>				classReferences			= new ArrayList<>();
	public final ArrayList<Field>				implicitClassReferences	= new ArrayList<>();

	public ClassDescription(final Class<?> pClass) {
		for (Class<?> c = pClass; c != null; c = c.getSuperclass()) {
			for (final Field f : c.getDeclaredFields()) {
				final int modifiers = f.getModifiers();
				// Transient fields, such as a Thread, are skipped before their type is checked, so
				// they never make the description throw.
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || f.isSynthetic()) continue;
				final JcDbColDescription col = new JcDbColDescription(f);
				fields.add(col);
				if (col.getVarType() == JcDbVarTypeE.CLASS) classReferences.add(f);
				if (col.getVarType() == JcDbVarTypeE.COLLECTION) implicitClassReferences.add(f);
			}
		}
	}
}
