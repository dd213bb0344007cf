/*
 * Interface to the shared data store. A caller stores an object under an area, usually
 * getSessionArea(), and keeps the returned store ID. Later it reads the object back with the same
 * area and ID and receives the contents through a listener.
 */
package com.lanbelor.ehr.base.plugin.dataStore;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSRetrieveListener;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * Keeps objects for a while (in memory or in a file) under a store ID within an area, e.g. the
 * session's own area, and hands them back to a listener.
 */
public interface DataStorePluginAccess extends EhrBasePluginAccess
{
	/** The area of this session. */
	public String getSessionArea();

	/**
	 * Without a store ID in the request a new one is made; the response carries the ID used.
	 */
	public SDSStoreRsp storeData(SDSStoreRq rq, Transaction t) throws EhrException;

	/**
	 * Reading fails when nothing is stored under the area and ID, or when the entry has expired.
	 */
	public void readData(SDSReadRq rq, SDSRetrieveListener listener, Transaction t) throws EhrException;
}
