/*
 * Plugin object of the data store. It has no configuration, so it passes null to the base class.
 * When built, it registers the stored-file loader on its session under
 * SDSLoadServletExecuter.ACTION. It forwards store and read calls to the executors of
 * DataStoreHandler. Each plugin instance, and so each session, gets its own randomly named area in
 * the shared store.
 */
package com.lanbelor.ehr.base.plugin.dataStore;

import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSRetrieveListener;
import com.lanbelor.ehr.base.plugin.dataStore.handler.DataStoreHandler;
import com.lanbelor.ehr.base.plugin.dataStore.worker.SDSLoadServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

import java.util.UUID;

/**
 * Implements {@link DataStorePluginAccess}; has no configuration. Registers the loader of stored
 * files ("sdsLoad") on the session.
 */
final class DataStoreEhrBasePlugin extends EhrBasePlugin<EhrConfigBase> implements DataStorePluginAccess
{
	/**
	 * A new random UUID per instance ("session-" followed by the UUID text), so different sessions
	 * get distinct area names in the shared store.
	 */
	private final String	_sessionArea	= "session-" + UUID.randomUUID();

	DataStoreEhrBasePlugin(EhrSessionBase session) throws Exception
	{
		super(null, session);
		// Registered in the constructor, so the loader is available as soon as the plugin exists.
		session.addServletExecuter(SDSLoadServletExecuter.ACTION, new SDSLoadServletExecuter());
	}

	public String getPluginName() {return DataStorePluginCreator.PLUGIN_NAME;}
	public String getPluginVendor(){return "Example Vendor";}
	public String getPluginVersion(){return "1.0";}

	public String getSessionArea()
	{
		return _sessionArea;
	}

	public SDSStoreRsp storeData(SDSStoreRq rq, Transaction t) throws EhrException
	{
		return handler().getStoreExec().execBase(rq, t);
	}

	public void readData(SDSReadRq rq, SDSRetrieveListener listener, Transaction t) throws EhrException
	{
		handler().getReadExec().execBase(rq, listener, t);
	}

	/**
	 * Looks the handler up on every call instead of keeping a reference.
	 */
	private DataStoreHandler handler() throws EhrException
	{
		return (DataStoreHandler)getHandler(DataStoreHandler.HANDLER_NAME);
	}
}
