/*
 * Keeps an identity map of persisted objects per runtime class, keyed by the int id read through
 * JcPAClass.getId, so a lookup by class and id returns the instance already registered.
 * registerObject fills the per-class id map, a registration set and a state map. unregisterObject
 * removes the object from all three, and reset clears every structure.
 */
package jc.lib.container.db.persistence.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import jc.lib.collection.set.JcUWeakHashSet;
import jc.lib.container.db.persistence.interfaces.JcPaClass;

public class InstanceManager {
	/**
	 * registerObject is the only place here that sets a state, and it sets LOADED.
	 */
	public enum ObjectState {
		$INVALID$,
		CREATED,
		LOADED
	}

	private final HashMap<Class<?>, HashMap<Integer, Object>> 	mClassInstances 		= new HashMap<>();
	private final HashMap<Class<?>, ArrayList<Object>> 			mClassInstanceLists 	= new HashMap<>();
	/**
	 * Guards registerObject against registering the same object twice.
	 */
	private final Set<Object>									mRegisteredObjects		= JcUWeakHashSet.create(Object.class);
	private final HashMap<Object, ObjectState>					mObject2State			= new HashMap<>(); 
	
	public void registerObject(final Object pObject) throws IllegalArgumentException, IllegalAccessException {
		if (pObject == null)			return;
		// Because of this early return, registering an object again after its id has changed does
		// not move it to the new id key.
		if (mRegisteredObjects.contains(pObject))		return;
		
		final Class<? extends Object> clazz = pObject.getClass();
		
		HashMap<Integer, Object> idMap = mClassInstances.get(clazz);
		if (idMap == null) {
			idMap = new HashMap<>();
			mClassInstances.put(clazz, idMap);
		}
		final int id = JcPAClass.getId(pObject);
		// A different object with the same class and id replaces the earlier one in the id map.
		// The earlier one stays in mRegisteredObjects and mObject2State.
		idMap.put(id, pObject);
		mRegisteredObjects.add(pObject);
		mObject2State.put(pObject, ObjectState.LOADED);
		
		// Drops any list cached for this class so that a stale list without the new object is not
		// returned.
		mClassInstanceLists.remove(clazz);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getObject (final Class<T> pClass, final int pId) throws IllegalArgumentException {
		final HashMap<Integer, Object> idMap = mClassInstances.get(pClass);
		// Null both for a class never registered and for an unknown id. Lookup uses the exact
		// runtime class, so a superclass key finds nothing.
		if (idMap == null)		return null;
		return (T) idMap.get(pId);
	}
	
	@SuppressWarnings("unchecked")
	public <T> ArrayList<T> getAllObjects(final Class<T> pClass) {
		// Returns the cached list if there is one. Otherwise, for a loaded class, it builds a
		// fresh list from the id map's values in HashMap order; for a class never registered, it
		// returns null rather than an empty list.
		ArrayList<T> ret = (ArrayList<T>) mClassInstanceLists.get(pClass);
		final boolean isClassLoaded = isClassLoaded(pClass);
		if (ret == null && isClassLoaded) {
			final HashMap<Integer, Object> temp = mClassInstances.get(pClass);
			ret = new ArrayList<T>(temp.size());
			for(Object o : temp.values())	{
				ret.add((T) o);
			}
			return ret;
		}
		return ret;
	}
	
	/**
	 * A class stays loaded after all its objects are unregistered, because unregisterObject
	 * removes ids but keeps the class's map. getAllObjects then returns an empty list.
	 */
	public boolean isClassLoaded(final Class<?> pClass) {
		return mClassInstances.containsKey(pClass);
	}

	public void unregisterObject(final Object pObject) throws IllegalArgumentException, IllegalAccessException {
		if (pObject == null)	return;
		
		final Class<? extends Object> c = pObject.getClass();
		HashMap<Integer, Object> idMap = mClassInstances.get(c);
		if (idMap == null)			return;
		final int id = JcPAClass.getId(pObject);
		idMap.remove(id);
		mRegisteredObjects.remove(pObject);
		mObject2State.remove(pObject);
	}


	public ObjectState getObjectState(final Object pObject) throws IllegalArgumentException {
		return mObject2State.get(pObject);
	}

	/**
	 * Demo: two instances of a local annotated class get random ids from 0 to 9, and lookups by id
	 * are compared by identity. If both draw the same id, c2 replaces c1, so the first line prints
	 * false and the second prints false.
	 */
	public static void main(final String[] pArgs) throws IllegalArgumentException, IllegalAccessException {
		final InstanceManager im = new InstanceManager();
		
		@JcPaClass
		class C {
			public int mId;
			public C() {
				System.out.println("InstanceManager.main(...).C.C()");
				mId = (int)(Math.random()*10);
			}
			
			@Override
			public String toString() {
				return "" + mId;
			}
		}
		
		final C c1 = new C();
		final C c2 = new C();
		
		im.registerObject(c1);
		im.registerObject(c2);
		
		final C inst1 = im.getObject(C.class, c1.mId);
		final C inst2 = im.getObject(C.class, c2.mId);
		
		System.out.println("" + (c1 == inst1));
		System.out.println("" + (c1 == inst2));
		System.out.println("" + (c2 == inst2));
		
	}

	/**
	 * After this, isClassLoaded is false for every class and getObjectState returns null for every
	 * object.
	 */
	public void reset() {
		mClassInstances.clear();
		mClassInstanceLists.clear();
		mRegisteredObjects.clear();
		mObject2State.clear();
	}

}
