/*
 * Walks object graphs and class graphs for the persistence layer. dumpAllReferencedObjects does a
 * depth-first walk from one object: it follows the elements of an Iterable, the reference fields
 * listed in the class description and the elements of its COLLECTION fields, and files each
 * visited non-primitive object under its runtime class in the caller's map. The caller's checked
 * set stops revisits and cycles. dumpAllReferencedClasses does the same over class descriptions,
 * following CLASS and COLLECTION columns, and caches each root's result in a static map shared by
 * all callers.
 */
package jc.lib.container.db.persistence.util;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;

import jc.lib.container.db.persistence.JcPersistenceAPI;
import jc.lib.container.db.util.JcDbColDescription;
import jc.lib.container.db.util.types.JcDbVarTypeE;
import jc.lib.lang.reflect.JcFieldAccess;
import jc.lib.lang.reflect.JcUField;

public class ClassDependencyCollector {


	
	//#########################################################
	//###
	//### Class Dependencies
	//###
	//#########################################################

	private static final HashMap<Class<?>, HashSet<Class<?>>> sClass2Dependencies = new HashMap<>();

	
	
	//##########################################################
	//###
	//### Dump all referenced objects
	//###
	//##########################################################

	public static void dumpAllReferencedObjects (final HashMap<Class<?>, HashSet<Object>	>					pUpdateMap,
												 /*req*/ 			final Object										pAnalyzeObject,
												 /*req*/ 			final HashSet<Object>								pCheckedObjects,
												 /*req*/				final ClassDescriptionManager						pClassDescriptionManager) throws SQLException, IllegalArgumentException, IllegalAccessException {
		if (pAnalyzeObject == null)		return;
		// Checking before adding is what ends cycles: an object reached again through a
		// back-reference returns here, so each object is visited at most once per checked set.
		// HashSet uses equals and hashCode, so two distinct but equal objects count as one.
		if (pCheckedObjects.contains(pAnalyzeObject)) {
			return;
		}
		
		pCheckedObjects.add(pAnalyzeObject);

		if (JcPersistenceAPI.DISPLAY_DEBUG_MESSAGES)	System.out.println("JcPersistenceAPI.dumpAllReferencedObjects() handling CLASS="+pAnalyzeObject.getClass().getSimpleName()+" VALUE="+pAnalyzeObject);
		final Class<? extends Object> clazz = pAnalyzeObject.getClass();
		// Registration happens before any descent, and also for Iterable roots; registerInMap
		// itself drops nulls and JcPrimitiveIf types.
		registerInMap(pUpdateMap, pAnalyzeObject);

		//Handle multi roots (like lists or arrays)
		if (pAnalyzeObject instanceof Iterable) {
			// A list or other Iterable root is registered under its own class, and then each
			// element is walked; null elements return at the entry check.
			final Iterable<?> iterable = (Iterable<?>)pAnalyzeObject;
			for (Object o : iterable) {
				if (JcPersistenceAPI.DISPLAY_DEBUG_MESSAGES)	System.out.println("JcPersistenceAPI.dumpAllReferencedObjects() adding Iterable ref to " + o);
				dumpAllReferencedObjects(pUpdateMap, o, pCheckedObjects, pClassDescriptionManager); //recursive
			}
		}

		//Handle all object references
		final ClassDescription classDesc = pClassDescriptionManager.getClassDescription(clazz);
		// Without a description there are no reference fields to follow. Elements of an Iterable
		// root have already been walked above.
		if (classDesc == null)		return; //primitive class

		for (Field f : classDesc.classReferences) {
			try (JcFieldAccess fa = new JcFieldAccess(f)) {
				final Object checkObject = f.get(pAnalyzeObject);
				dumpAllReferencedObjects(pUpdateMap, checkObject, pCheckedObjects, pClassDescriptionManager); //recursive
			}
		}

		//Handle all collections of object references
		for (Field f : classDesc.implicitClassReferences) {
			// Only fields that resolve to COLLECTION are followed; others fall to the default
			// branch. A COLLECTION field that holds null or a non-Iterable value is skipped by the
			// instanceof test.
			final JcDbVarTypeE type = JcDbVarTypeE.resolveJava(f.getType());
			switch (type) {
			case COLLECTION : {
				try (JcFieldAccess fa = new JcFieldAccess(f)){
					final Object checkObject = f.get(pAnalyzeObject);
					if (checkObject instanceof Iterable) {
						final Iterable<?> iterable = (Iterable<?>)checkObject;
						for (Object  o : iterable) {
							dumpAllReferencedObjects(pUpdateMap, o, pCheckedObjects, pClassDescriptionManager); //recursive
						}
					}
				}
			} break;
			default:
				break;
			}
		}
	}

	/**
	 * Files an object under its exact runtime class, so a subclass instance lands under its own
	 * key. The set for a class is created when the first object of that class arrives.
	 */
	private static void registerInMap(	final HashMap<Class<?>, HashSet<Object>> pIntoMap,
										final Object  pAnalyzeObject) {
		if (pAnalyzeObject == null)		return;
		final Class<? extends Object> c = pAnalyzeObject.getClass();
		if (JcPAClass.isPrimitiveType(c))		return;
			
		HashSet<Object> set = pIntoMap.get(c);
		if (set == null) {
			set = new HashSet<>();
			pIntoMap.put(c, set);
		}
		set.add(pAnalyzeObject);
	}
	
	
	
	//##########################################################
	//###
	//### Dump all classes that are referenced by {@pClass}
	//###
	//##########################################################
	
	public static HashSet<Class<?>> dumpAllReferencedClasses(final Class<?>			pClass,
												final ClassDescriptionManager 	pClassDescriptionManager) throws SQLException {
		// A second call for the same class returns the cached set without walking again. The cache
		// key ignores the description manager, so a result computed with one manager is returned
		// for any other.
		HashSet<Class<?>> ret = sClass2Dependencies.get(pClass);
		if (ret != null)	return ret;
		ret = new HashSet<>();
		dumpRefs(ret, pClass, pClassDescriptionManager);
		sClass2Dependencies.put(pClass, ret);
		return ret;
	}

	/**
	 * Presence in pRet doubles as the visited mark, so cyclic references such as A holding B and B
	 * holding A terminate. Example: A with a CLASS field of type B and a List<C> field yields {A,
	 * B, C}, plus whatever B and C reach.
	 */
	private static void dumpRefs (final HashSet<Class<?>> pRet, final Class<?> pClass, final ClassDescriptionManager pClassDescriptionManager) throws SQLException {
		if (pRet.contains(pClass))			return;
		pRet.add(pClass);
		final ClassDescription d = pClassDescriptionManager.getClassDescription(pClass);
		// The class was already added above, so a class without a description stays in the result
		// as a leaf that is not expanded.
		if (d == null)		return;
		for(JcDbColDescription col : d.fields) {
			final JcDbVarTypeE type = col.getVarType();
			switch (type) {
			case CLASS: {
				final Class<?> c = col.mField.getType();
				dumpRefs(pRet, c, pClassDescriptionManager);
			} break;
			case COLLECTION: {
				// For a collection, the element type is the field's first generic type argument,
				// so a List<Order> field adds Order.
				final Class<?> c = JcUField.getGenericType(col.mField, 0);
				dumpRefs(pRet, c, pClassDescriptionManager);
			}break; 
			default:
				break;
			
			}
		}
	}
}
