/*
 * Maps objects of @JcPaClass classes to SQL over one JcDb connection. Saving writes an object's
 * plain and reference fields as one MERGE row, and each collection field as numbered rows of a
 * link table. Loading fills a given instance from its row, rebuilding references and collections
 * through the API's loadInstance. Deleting removes the link rows before the row. The table layout
 * comes from the API's ClassDescriptionManager, and every value is bound as a JDBC parameter
 * through prepare.
 */
package jc.lib.container.db.persistence.connectors;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import jc.lib.container.db.JcDb;
import jc.lib.container.db.persistence.JcPersistenceAPI;
import jc.lib.container.db.persistence.util.ClassDescription;
import jc.lib.container.db.persistence.util.ClassDescriptionManager;
import jc.lib.container.db.persistence.util.IdSet;
import jc.lib.container.db.persistence.util.JcPAClass;
import jc.lib.container.db.util.JcDbColDescription;
import jc.lib.container.db.util.types.JcDbVarTypeE;
import jc.lib.lang.reflect.JcFieldAccess;
import jc.lib.lang.reflect.JcUField;

/**
 * Stores objects in the tables that ClassDescriptionManager lays out, through one JDBC connection.
 */
public class JcPaDbConnector implements JcPaConnectorIf {
	private final JcDb mDb;

	public JcPaDbConnector(final JcDb pDb) {
		mDb = pDb;
	}

	@Override
	public JcDb getDB() {
		return mDb;
	}



	//#########################################################
	//###
	//### Save and delete
	//###
	//#########################################################

	/**
	 * An item without an id gets the largest id of its table plus one; a row is inserted where none
	 * has the item's id, else updated.
	 */
	@Override
	public <T> void saveDataBatch(final JcPersistenceAPI pApi, final IdSet pSavedItems, final HashSet<T> pSetToSave) throws SQLException, IllegalArgumentException, IllegalAccessException, ClassNotFoundException {
		for (final T item : pSetToSave) {
			final Class<?> clazz = item.getClass();
			// Creates missing tables and columns for the class and its referenced classes before
			// the first write to them.
			pApi.mClassDescriptionManager.ensureTableSettingCorrect(clazz);
			final String table = clazz.getSimpleName();
			final String idName = JcPAClass.getIdField(clazz).getName();
			if (JcPAClass.getId(item) == JcPersistenceAPI.UNASSIGNED_ID) {
				// Takes the next free id from the table itself: an empty table gives
				// COALESCE(NULL, 0) + 1 = 1, and ids 1 and 2 give 3. Each row is merged before the
				// next item asks, so two new authors in a fresh database get 1 and 2.
				JcPAClass.setId(item, queryIds("SELECT COALESCE(MAX(" + idName + "), 0) + 1 FROM " + table).get(0));
			}
			final int id = JcPAClass.getId(item);
			final ArrayList<String> names = new ArrayList<>();
			final ArrayList<Object> values = new ArrayList<>();
			for (final JcDbColDescription col : pApi.mClassDescriptionManager.getClassDescription(clazz).fields) {
				final Field f = col.mField;
				final Object value;
				try (JcFieldAccess fa = new JcFieldAccess(f)) {
					value = f.get(item);
				}
				if (col.getVarType() == JcDbVarTypeE.COLLECTION) {
					final String linkTable = table + "_" + f.getName();
					// Old link rows for this owner go first, so a collection that shrank or was
					// reordered leaves no stale rows; a null collection ends with none.
					update("DELETE FROM " + linkTable + " WHERE ownerId = ?", id);
					if (value == null) continue;
					int pos = 0;
					for (final Object element : (Collection<?>) value) {
						// pos counts 0, 1, 2 in iteration order, which loadData restores through
						// ORDER BY pos; the element's id is read as it stands now.
						update("INSERT INTO " + linkTable + " (ownerId, pos, elementId) VALUES (?, ?, ?)", id, pos++, JcPAClass.getId(element));
					}
					continue;
				}
				names.add(f.getName());
				// A reference is stored as the referenced object's id; the id field is itself
				// among the columns, so it is written too.
				values.add(col.getVarType() == JcDbVarTypeE.CLASS ? JcPAClass.getId(value) : value);
			}
			// Names and values are filled in one pass and stay aligned; one placeholder is made
			// per column, e.g. five for the example's Book.
			update("MERGE INTO " + table + " (" + String.join(", ", names) + ") KEY (" + idName + ") VALUES (" + String.join(", ", Collections.nCopies(names.size(), "?")) + ")", values.toArray());
		}
	}

	/**
	 * @return true where a row was removed, false where none was stored
	 */
	@Override
	public boolean delete(final JcPersistenceAPI pApi, final Object pObject) throws IllegalArgumentException, IllegalAccessException, SQLException {
		final Class<?> clazz = pObject.getClass();
		pApi.mClassDescriptionManager.ensureTableSettingCorrect(clazz);
		final String table = clazz.getSimpleName();
		final int id = JcPAClass.getId(pObject);
		// Only this owner's link rows are removed; the elements they point to stay stored.
		for (final Field f : pApi.mClassDescriptionManager.getClassDescription(clazz).implicitClassReferences) {
			update("DELETE FROM " + table + "_" + f.getName() + " WHERE ownerId = ?", id);
		}
		return update("DELETE FROM " + table + " WHERE " + JcPAClass.getIdField(clazz).getName() + " = ?", id) > 0;
	}



	//#########################################################
	//###
	//### Load
	//###
	//#########################################################

	@Override
	public <T> T loadData(final JcPersistenceAPI pApi, final T pInstance, final int pID, final IdSet pLoadedObjects) throws SQLException, IllegalArgumentException, IllegalAccessException, ClassNotFoundException {
		final Class<?> clazz = pInstance.getClass();
		final String table = clazz.getSimpleName();
		final ClassDescription description = pApi.mClassDescriptionManager.getClassDescription(clazz);
		try (PreparedStatement ps = prepare("SELECT * FROM " + table + " WHERE " + JcPAClass.getIdField(clazz).getName() + " = ?", pID); ResultSet rs = ps.executeQuery()) {
			// With no row for this id, the instance is left untouched and null is returned.
			if (!rs.next()) return null;
			for (final JcDbColDescription col : description.fields) {
				final Field f = col.mField;
				try (JcFieldAccess fa = new JcFieldAccess(f)) {
					switch (col.getVarType()) {
					case CLASS:
						// A reference column holds an id; loadReference turns NULL_ID into null
						// and passes the rest to the API with the same IdSet.
						f.set(pInstance, loadReference(pApi, f.getType(), rs.getInt(f.getName()), pLoadedObjects));
						break;
					case COLLECTION: {
						@SuppressWarnings("unchecked")
						Collection<Object> collection = (Collection<Object>) f.get(pInstance);
						if (collection == null) {
							// A null field gets a HashSet when declared as a Set type and an
							// ArrayList otherwise, e.g. List<Book> gets an ArrayList.
							collection = Set.class.isAssignableFrom(f.getType()) ? new HashSet<>() : new ArrayList<>();
							f.set(pInstance, collection);
						}
						// Clearing first makes a repeated load replace the contents instead of
						// appending to them.
						collection.clear();
						// The element class comes from the field's first type argument, so for
						// List<Book> each link row is loaded as a Book.
						final Class<?> elementClass = JcUField.getGenericType(f, 0);
						for (final int elementId : queryIds("SELECT elementId FROM " + table + "_" + f.getName() + " WHERE ownerId = ? ORDER BY pos", pID)) {
							collection.add(loadReference(pApi, elementClass, elementId, pLoadedObjects));
						}
					}
						break;
					default:
						// Plain columns are read as the first Java class of their kind, which is
						// the boxed one, e.g. Double for a double field; Field.set unboxes it.
						f.set(pInstance, rs.getObject(f.getName(), col.getVarType().mJavaClasses[0]));
						break;
					}
				}
			}
		}
		return pInstance;
	}

	/**
	 * pWhereClause is the caller's SQL as given, null for no condition.
	 */
	@Override
	public <T> ArrayList<T> loadInstances(final JcPersistenceAPI pApi, final Class<T> pClass, final String pWhereClause, final IdSet pLoadedObjects, final String... pVariables) throws IllegalArgumentException, IllegalAccessException, SQLException, ClassNotFoundException {
		final String idName = JcPAClass.getIdField(pClass).getName();
		final String where = pWhereClause == null ? "" : " WHERE " + pWhereClause;
		final ArrayList<T> ret = new ArrayList<>();
		// Only ids are selected, in ascending order, and each is then loaded through the API;
		// pVariables bind to the clause's placeholders in order.
		for (final int id : queryIds("SELECT " + idName + " FROM " + pClass.getSimpleName() + where + " ORDER BY " + idName, (Object[]) pVariables)) {
			final T instance = pApi.loadInstance(pClass, id, pLoadedObjects);
			if (instance != null) ret.add(instance);
		}
		return ret;
	}

	@Override
	public <T> ArrayList<T> loadAllInstances(final Class<T> pClass, final ClassDescriptionManager pClassDescriptionManager, final JcPersistenceAPI pApi) throws SQLException, IllegalArgumentException, IllegalAccessException, ClassNotFoundException {
		// Tables are made first, so a class never saved yet reads as an empty table instead of
		// failing on a missing one.
		pClassDescriptionManager.ensureTableSettingCorrect(pClass);
		return loadInstances(pApi, pClass, null, new IdSet());
	}

	private static Object loadReference(final JcPersistenceAPI pApi, final Class<?> pClass, final int pID, final IdSet pLoadedObjects) throws IllegalArgumentException, IllegalAccessException, SQLException, ClassNotFoundException {
		if (pID == JcPersistenceAPI.NULL_ID) return null;
		return pApi.loadInstance(pClass, pID, pLoadedObjects);
	}

	@Override
	public void reset() {
		// nothing is kept beside the connection
	}



	//#########################################################
	//###
	//### SQL with values as parameters
	//###
	//#########################################################

	private PreparedStatement prepare(final String pSql, final Object... pValues) throws SQLException {
		final PreparedStatement ps = mDb.getConnection().prepareStatement(pSql);
		// JDBC parameter indexes start at 1, so value i binds to placeholder i + 1.
		for (int i = 0; i < pValues.length; i++) {
			ps.setObject(i + 1, pValues[i]);
		}
		return ps;
	}

	private int update(final String pSql, final Object... pValues) throws SQLException {
		try (PreparedStatement ps = prepare(pSql, pValues)) {
			return ps.executeUpdate();
		}
	}

	private ArrayList<Integer> queryIds(final String pSql, final Object... pValues) throws SQLException {
		final ArrayList<Integer> ret = new ArrayList<>();
		try (PreparedStatement ps = prepare(pSql, pValues); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				ret.add(Integer.valueOf(rs.getInt(1)));
			}
		}
		return ret;
	}
}
