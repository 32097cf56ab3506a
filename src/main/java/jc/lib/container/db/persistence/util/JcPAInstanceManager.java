/*
 * Holds the JcPersistenceAPI passed to its constructor in a final field and keeps no other state.
 */
package jc.lib.container.db.persistence.util;

import jc.lib.container.db.persistence.JcPersistenceAPI;

/**
 * What JcPersistenceAPI.getInstanceManager() hands out; it keeps the API.
 */
public class JcPAInstanceManager {
	private final JcPersistenceAPI mApi;

	public JcPAInstanceManager(final JcPersistenceAPI pApi) {
		mApi = pApi;
	}
}
