package jc.lib.container.db.persistence.connectors;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;

import jc.lib.container.db.JcDb;
import jc.lib.container.db.persistence.JcPersistenceAPI;
import jc.lib.container.db.persistence.util.ClassDescriptionManager;
import jc.lib.container.db.persistence.util.IdSet;

/**
 * Storage backend behind JcPersistenceAPI. Every call gets the API so it can reach its caches and
 * class descriptions.
 */
public interface JcPaConnectorIf {
	/**
	 * Load an DB entry from an object
	 *
	 * <b>This method does not ensure the Classtables!</b>
	 *
	 * @param pApi the API
	 * @param pInstance the empty object
	 * @param pID the db id of the object
	 */
	public <T> T loadData(JcPersistenceAPI pApi, T pInstance, int pID, IdSet pLoadedObjects) throws SQLException, IllegalArgumentException, IllegalAccessException, ClassNotFoundException;

	/**
	 * Loads the instances matching the given where clause
	 *
	 * <b>This method does not ensure the Classtables!</b>
	 *
	 * @param pApi the API
	 * @param pClass the object class
	 * @param pWhereClause where clause of the query
	 * @param pVariables variables to insert into sql statement
	 * @return found instances
	 */
	public <T> ArrayList<T> loadInstances(JcPersistenceAPI pApi, Class<T> pClass, String pWhereClause, IdSet pLoadedObjects, String... pVariables) throws IllegalArgumentException, IllegalAccessException, SQLException, ClassNotFoundException;

	/**
	 *
	 * @param pApi the API
	 * @param pObject the object to delete
	 * @return true if successfull
	 * @throws IllegalAccessException if accessing object / class structure failed
	 * @throws IllegalArgumentException if accessing object / class structure failed
	 * @throws SQLException if db access failed
	 */
	public boolean delete(JcPersistenceAPI pApi, Object pObject) throws IllegalArgumentException, IllegalAccessException, SQLException;

	/**
	 * The API calls this several times per save with the same pSavedItems, and the same item can
	 * arrive in more than one call. beforeSave hooks of the batch have already run.
	 */
	public <T> void saveDataBatch(JcPersistenceAPI pApi, IdSet pSavedItems, HashSet<T> pSetToSave) throws SQLException, IllegalArgumentException, IllegalAccessException, ClassNotFoundException;

	/**
	 * Backs loadInstances(Class) without a where clause. The API does not ensure table settings or
	 * register the results for this call.
	 */
	public <T> ArrayList<T> loadAllInstances(Class<T> pClass, ClassDescriptionManager pClassDescriptionManager, JcPersistenceAPI pApi) throws SQLException, IllegalArgumentException, IllegalAccessException, ClassNotFoundException;

	/**
	 * The API calls this after resetting its instance and class description caches.
	 */
	void reset();

	JcDb getDB();
}
