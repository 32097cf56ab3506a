/*
 * Caches one ClassDescription per class and issues the DDL for each class at most once until
 * reset. ensureTableSettingCorrect goes over the classes ClassDependencyCollector returns for the
 * given class. For each storable class it creates the table with its id as primary key, then adds
 * a column per plain or reference field and a link table per collection field. Every statement
 * uses IF NOT EXISTS, so running it again on existing tables changes nothing.
 */
package jc.lib.container.db.persistence.util;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;

import jc.lib.container.db.persistence.connectors.JcPaConnectorIf;
import jc.lib.container.db.util.JcDbColDescription;
import jc.lib.container.db.util.types.JcDbVarTypeE;

/**
 * Keeps the description of each stored class and makes sure of its tables: one table a class,
 * named by its simple name, a column a field, and a link table &lt;table&gt;_&lt;field&gt;
 * (ownerId, pos, elementId) a collection field.
 */
public class ClassDescriptionManager {
	private final JcPaConnectorIf						mConnector;
	private final HashMap<Class<?>, ClassDescription>	mDescriptions		= new HashMap<>();
	private final HashSet<Class<?>>						mEnsuredClasses		= new HashSet<>();

	public ClassDescriptionManager(final JcPaConnectorIf pConnector) {
		mConnector = pConnector;
	}

	/**
	 * @return null for a primitive type, else the class's description
	 */
	public ClassDescription getClassDescription(final Class<?> pClass) {
		if (JcPAClass.isPrimitiveType(pClass)) return null;
		JcPAClass.isAcceptableType_throwEx(pClass);
		// The type check runs before caching, so a class it rejects is never stored.
		return mDescriptions.computeIfAbsent(pClass, ClassDescription::new);
	}

	/**
	 * Adds the missing tables and columns of the class and of every class it references; nothing
	 * is dropped.
	 */
	public void ensureTableSettingCorrect(final Class<?> pClass) throws SQLException {
		if (mEnsuredClasses.contains(pClass)) return;
		for (final Class<?> c : ClassDependencyCollector.dumpAllReferencedClasses(pClass, this)) {
			final ClassDescription description = getClassDescription(c);
			// add returns false for a class already handled, which skips its statements.
			if (description == null || !mEnsuredClasses.add(c)) continue;
			final String table = c.getSimpleName();
			final Field idField = JcPAClass.getIdField(c);
			try (Statement st = mConnector.getDB().getConnection().createStatement()) {
				st.execute("CREATE TABLE IF NOT EXISTS " + table + " (" + idField.getName() + " " + JcDbVarTypeE.resolveJava(idField.getType()).mSqlType + " PRIMARY KEY)");
				for (final JcDbColDescription col : description.fields) {
					final String name = col.mField.getName();
					// COLLECTION has no SQL type, so it must not reach the ALTER branch.
					if (col.getVarType() == JcDbVarTypeE.COLLECTION) {
						st.execute("CREATE TABLE IF NOT EXISTS " + table + "_" + name + " (ownerId INT, pos INT, elementId INT)");
					} else {
						st.execute("ALTER TABLE " + table + " ADD COLUMN IF NOT EXISTS " + name + " " + col.getVarType().mSqlType);
					}
				}
			}
		}
	}

	public void reset() {
		mDescriptions.clear();
		mEnsuredClasses.clear();
	}
}
