/*
 * Serves one stored object of the data store as the servlet response. The area and id request
 * parameters build an SDSReadRq, and the session's DataStorePlugin reads it. The anonymous
 * listener then writes the object's MIME type, an optional file name and its bytes to the loader.
 * All output happens inside the callback, so nothing is written unless the store calls the
 * listener.
 */
package com.lanbelor.ehr.base.plugin.dataStore.worker;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.dataStore.DataStorePluginAccess;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSServletExecStoreObjBase;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSRetrieveListener;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.melvitro.archive.log.transaction.Transaction;

import java.io.InputStream;

/**
 * Sends a stored file (SDSServletExecStoreObjBase) named by the loader URI of SDSStoreRsp.
 */
public class SDSLoadServletExecuter implements EhrBasePluginServletExecuter
{
	/**
	 * The action name of this executer; AREA, ID and DOWNLOAD are the request parameter names read
	 * by executeServletRequest.
	 */
	public static final String	ACTION		= "sdsLoad";
	public static final String	AREA		= "area";
	public static final String	ID			= "id";
	public static final String	DOWNLOAD	= "download";

	public void executeServletRequest(final LoaderData ld, EhrSessionBase session, Transaction t) throws Exception
	{
		DataStorePluginAccess dataStore = (DataStorePluginAccess)session.getPluginAccess("DataStorePlugin");
		SDSReadRq readRq = new SDSReadRq();
		readRq.setDataStoreArea(ld.getParameter(AREA));
		readRq.setStoreID(ld.getParameter(ID));
		dataStore.readData(readRq, new SDSRetrieveListener() {
			public void readData(InputStream in, Object objIfNoStream) throws Exception
			{
				// The stream argument is ignored and the object is cast, so the stored entry must
				// be an SDSServletExecStoreObjBase or the cast throws ClassCastException.
				SDSServletExecStoreObjBase file = (SDSServletExecStoreObjBase)objIfNoStream;
				ld.onSetContentType(file.getMimeType());
				// Only the exact value "true" sets a file name; any other value, or a missing
				// parameter, sends the content without one, and the constant-first equals also
				// copes with null.
				if ("true".equals(ld.getParameter(DOWNLOAD)))
				{
					ld.onSetFileName(file.getName());
				}
				// The whole byte array is written in one call, after the content type and file
				// name are set.
				ld.getOutStream().write(file.getData());
			}
		}, t);
	}
}
