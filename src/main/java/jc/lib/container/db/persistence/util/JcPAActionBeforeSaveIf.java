/*
 * Callback interface whose one method receives the JcPersistenceAPI doing the save.
 */
package jc.lib.container.db.persistence.util;

import jc.lib.container.db.persistence.JcPersistenceAPI;

/**
 * Implemented by a stored class that acts before it is written; the API runs it on each object of
 * a batch before the batch is written.
 */
public interface JcPAActionBeforeSaveIf {
	void beforeSave(JcPersistenceAPI pApi);
}
