/*
 * Saves object graphs through a pluggable connector and keeps saved and loaded objects in an
 * instance cache keyed by class and id. A save collects every object reachable from the arguments,
 * grouped by class. It builds a class dependency tree from each class's reference fields and
 * writes per-class batches in tree order, then writes every batch once more. Loads reuse or create
 * cached instances before the connector fills them, while delete and reset clear cache state
 * before delegating to the connector.
 */
package jc.lib.container.db.persistence;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import jc.lib.collection.tree.dependency.JcDependencyTree;
import jc.lib.container.db.persistence.connectors.JcPaConnectorIf;
import jc.lib.container.db.persistence.util.ClassDependencyCollector;
import jc.lib.container.db.persistence.util.ClassDescription;
import jc.lib.container.db.persistence.util.ClassDescriptionManager;
import jc.lib.container.db.persistence.util.IdSet;
import jc.lib.container.db.persistence.util.InstanceManager;
import jc.lib.container.db.persistence.util.JcPAActionBeforeSaveIf;
import jc.lib.container.db.persistence.util.JcPAClass;
import jc.lib.container.db.persistence.util.JcPAClassInstatiation;
import jc.lib.container.db.persistence.util.JcPAInstanceManager;
import jc.lib.lang.JcUArray;
import jc.lib.lang.reflect.JcUField;

public class JcPersistenceAPI {
	public static final int		NULL_ID					= Integer.MIN_VALUE;
	public static final int		UNASSIGNED_ID			= 0;
	public static final String	NEW_NAME				= " [ new ] ";
	/**
	 * Global switch shared by all instances; when true, saveInternal prints the dependency tree
	 * and the class of each batch it writes.
	 */
	public static boolean		DISPLAY_DEBUG_MESSAGES	= false;

	public final InstanceManager			mInstanceManager;
	private final JcPaConnectorIf			mConnector;
	public final ClassDescriptionManager	mClassDescriptionManager;
	private final JcPAInstanceManager		mPAInstanceManager;

	public JcPersistenceAPI(JcPaConnectorIf pConnector) {
		mInstanceManager = new InstanceManager();
		mConnector = pConnector;
		mClassDescriptionManager = new ClassDescriptionManager(mConnector);
		// This manager receives the API itself, so it is created after the other fields are
		// assigned.
		mPAInstanceManager = new JcPAInstanceManager(this);
	}

	@Deprecated
	public boolean saveInternal(IdSet pSavedItems, Object... pObjects) throws IllegalArgumentException, IllegalAccessException, SQLException, ClassNotFoundException {

		// A null or empty argument list counts as success and writes nothing.
		if (pObjects == null || pObjects.length < 1) return true;

		final HashMap<Class<?>, HashSet<Object>> updateMap = new HashMap<>();
		final HashSet<Object> checkedObjects = new HashSet<>();
		for (final Object o : pObjects) {
			// The same checkedObjects set is passed for every root, so the visited-object state
			// carries across all arguments of one call.
			ClassDependencyCollector.dumpAllReferencedObjects(updateMap, o, checkedObjects, mClassDescriptionManager);
		}
		JcDependencyTree<Class<?>> dt = new JcDependencyTree<>();
		HashSet<Class<?>> dependent = new HashSet<>();
		// Primitive types get no description. A class with any reference field marks both itself
		// and each target as dependent, which keeps them out of the first pass below.
		for (Class<?> c : updateMap.keySet()) {
			if (JcPAClass.isPrimitiveType(c)) continue;
			ClassDescription cd = mClassDescriptionManager.getClassDescription(c);
			for (Field classRef : cd.classReferences) {
				Class<?> type = classRef.getType();
				dt.addDependency(c, type);
				dependent.add(type);
				dependent.add(c);
			}

			for (Field classRef : cd.implicitClassReferences) {
				// For implicit references the dependency target is the type
				// JcUField.getGenericType returns at index 0, not the declared field type.
				Class<?> type = JcUField.getGenericType(classRef, 0);
				dt.addDependency(c, type);
				dependent.add(type);
				dependent.add(c);
			}
		}

		if (DISPLAY_DEBUG_MESSAGES) dt.printSatisfaction();
		// find all independent
		for (Map.Entry<Class<?>, HashSet<Object>> entry : updateMap.entrySet()) {
			if (dependent.contains(entry.getKey())) continue;
			if (DISPLAY_DEBUG_MESSAGES) System.out.println("*** UNRELATED: " + entry.getValue().iterator().next().getClass());
			saveDataBatch(this, pSavedItems, entry.getValue());
		}
		// take independent and go from there
		for (;;) {
			// Independent classes are taken first; when none remains but the tree is not empty, a
			// dependent one is taken so the loop still advances. Classes that only appear as
			// reference targets have no collected objects and are skipped after removal.
			Class<?> nextClass = dt.getIndependentItem();
			if (nextClass == null && dt.isEmpty()) break;
			if (nextClass == null) nextClass = dt.getDependentItem();
			dt.removeIndependentItem(nextClass);
			HashSet<Object> set = updateMap.get(nextClass);
			if (set == null) continue;
			if (set.size() < 1) continue;
			if (DISPLAY_DEBUG_MESSAGES) System.out.println("*** DEPENDENT: " + set.iterator().next().getClass());
			saveDataBatch(this, pSavedItems, set);
		}
		// FINAL update!
		for (Class<?> c : updateMap.keySet()) {
			if (c == null) continue;
			HashSet<Object> set = updateMap.get(c);
			if (set == null) continue;
			if (set.size() < 1) continue;
			if (DISPLAY_DEBUG_MESSAGES) System.out.println("*** UPDATING " + set.iterator().next().getClass());
			saveDataBatch(this, pSavedItems, set);
		}
		return true;
	}

	/**
	 * @return true if successfull
	 */
	public boolean save(Object... pObjects) throws IllegalArgumentException, IllegalAccessException, SQLException, ClassNotFoundException {
		// Each save starts a fresh IdSet. Only the argument objects are registered in the cache
		// afterwards, not the objects reached through their references.
		final boolean done = saveInternal(new IdSet(), pObjects);
		for (final Object o : pObjects) {
			mInstanceManager.registerObject(o);
		}
		return done;
	}

	/**
	 * @return true if successfull
	 */
	public <T> boolean saveItems(Collection<T> pItems) throws IllegalArgumentException, IllegalAccessException, SQLException, ClassNotFoundException {
		return save(JcUArray.convertToArray(pItems));
	}

	private <T> void saveDataBatch(JcPersistenceAPI pJcPersistenceAPI, IdSet pSavedItems, HashSet<T> pSetToSave) throws IllegalArgumentException, IllegalAccessException, ClassNotFoundException, SQLException {
		// Every beforeSave hook in the batch runs before the connector writes any item of it.
		for (final T item : pSetToSave) {
			if (item instanceof JcPAActionBeforeSaveIf) {
				((JcPAActionBeforeSaveIf) item).beforeSave(pJcPersistenceAPI);
			}
		}
		mConnector.saveDataBatch(pJcPersistenceAPI, pSavedItems, pSetToSave);
	}

	@Deprecated
	public <T> T getCreateInstance(Class<T> pClass, int pID) throws IllegalArgumentException, IllegalAccessException {
		// On a cache miss, the new instance gets its id and is registered before any data is
		// loaded, so nested loads of the same class and id find this object.
		T instance = mInstanceManager.getObject(pClass, pID);
		if (instance == null) {
			instance = JcPAClassInstatiation.createInstance(pClass);
			JcPAClass.setId(instance, pID);
			mInstanceManager.registerObject(instance);
		}
		return instance;
	}

	/**
	 * Load an DB entry from an object
	 *
	 * <b>This method does not ensure the Classtables!</b>
	 *
	 * @param pClass the object class
	 * @param pID the db id of the object
	 */
	@Deprecated
	public <T> T loadInstance(Class<T> pClass, int pID, IdSet pLoadedObjects) throws IllegalArgumentException, IllegalAccessException, SQLException, ClassNotFoundException {
		T instance = getCreateInstance(pClass, pID);
		// An instance already in pLoadedObjects is returned as is, which stops repeated loading
		// when objects reference each other during one load.
		if (pLoadedObjects.contains(instance)) return instance;
		pLoadedObjects.add(instance);
		final T checkInstance = mConnector.loadData(this, instance, pID, pLoadedObjects);
		// A null result from the connector drops the placeholder that getCreateInstance
		// registered, so the cache keeps no empty object.
		if (checkInstance == null) {
			mInstanceManager.unregisterObject(instance);
			return null;
		}
		return instance;
	}

	public <T> T loadInstance(Class<T> pClass, int pID) throws IllegalArgumentException, IllegalAccessException, SQLException, ClassNotFoundException {
		System.err.println("JcPersistenceAPI.loadInstance() NEW " + pClass.getSimpleName() + " " + pID);
		return loadInstance(pClass, pID, new IdSet());
	}

	/**
	 * Loads the instances matching the given where clause
	 *
	 * @param pClass the object class
	 * @param pWhereClause where clause of the query
	 * @param pVariables variables to insert into sql statement
	 * @return found instances
	 */
	public <T> ArrayList<T> loadInstances(Class<T> pClass, String pWhereClause, String... pVariables) throws IllegalArgumentException, IllegalAccessException, SQLException, ClassNotFoundException {
		System.err.println("JcPersistenceAPI.loadInstances() NEW " + pClass.getSimpleName() + " " + pWhereClause);
		// Unlike the id-based load, this path ensures the class table settings before querying.
		this.mClassDescriptionManager.ensureTableSettingCorrect(pClass);
		final ArrayList<T> ret = mConnector.loadInstances(this, pClass, pWhereClause, new IdSet(), pVariables);
		for (final T t : ret) {
			mInstanceManager.registerObject(t);
		}
		return ret;
	}

	/**
	 * Delegates entirely to the connector; unlike the where-clause overload, it performs no table
	 * check or cache registration here.
	 */
	public <T> ArrayList<T> loadInstances(Class<T> pClass) throws IllegalArgumentException, IllegalAccessException, SQLException, ClassNotFoundException {
		return mConnector.loadAllInstances(pClass, this.mClassDescriptionManager, this);
	}

	public <T> T loadInstance(Class<T> pClass, String pWhereClause, String... pVariables) throws IllegalArgumentException, IllegalAccessException, SQLException, ClassNotFoundException {
		final ArrayList<T> inst = loadInstances(pClass, pWhereClause, pVariables);
		// Returns the first match or null when there is none; any further matches are still
		// registered by loadInstances.
		if (inst.size() < 1) return null;
		return inst.get(0);
	}

	public boolean delete(Object pObject) throws IllegalArgumentException, IllegalAccessException, SQLException {
		// The object is removed from the cache before the connector call, so it is dropped even if
		// the delete fails or throws.
		mInstanceManager.unregisterObject(pObject);
		return mConnector.delete(this, pObject);
	}

	public JcPAInstanceManager getInstanceManager() {
		return mPAInstanceManager;
	}

	public void reset() {
		// Clears the instance cache, the class descriptions and the connector's state.
		mInstanceManager.reset();
		mClassDescriptionManager.reset();
		mConnector.reset();
	}

}
