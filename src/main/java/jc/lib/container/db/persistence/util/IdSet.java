/*
 * Wraps an identity-based set, so two distinct objects count separately even when equals calls
 * them equal.
 */
package jc.lib.container.db.persistence.util;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * A set of objects by identity: the marks of what one API call has loaded or saved.
 */
public class IdSet {
	private final Set<Object> mObjects = Collections.newSetFromMap(new IdentityHashMap<>());

	public boolean add(final Object pObject) {
		return mObjects.add(pObject);
	}

	public boolean contains(final Object pObject) {
		return mObjects.contains(pObject);
	}
}
