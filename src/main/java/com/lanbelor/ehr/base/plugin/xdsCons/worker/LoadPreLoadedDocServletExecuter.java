/*
 * Serves "loadPreLoadedDoc" requests from a document already held in the session area of the
 * DataStorePlugin, keyed by the dataStoreId parameter. The data store calls the listener with a
 * PreRetrieveStoreObj holding the original retrieval request, its response and the document bytes.
 * The listener rebuilds a stream from the bytes, takes the mime type from the response and the
 * class code from the request, and runs LoadDocServletExecuter.transform. It then sets the content
 * type and copies the result to the output. Any failure during the read ends as an EhrException.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.worker;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.dataStore.DataStorePluginAccess;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.handler.PreRetrieveStoreObj;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class LoadPreLoadedDocServletExecuter  implements EhrBasePluginServletExecuter
{

	static final public String PRELOADDOC_ACTION = "loadPreLoadedDoc";
	static final public String PRELOADDOC_DSID = "dataStoreId";
	
	public void executeServletRequest(final LoaderData ld, final EhrSessionBase session, final Transaction t) throws Exception
	{
		String action = ld.getParameter("Act");
		if (!action.equals(PRELOADDOC_ACTION))
		{
			t.addError("LoadPreLoadedDocServletExecuter.executeServletRequest: found ACTION= " + action + "expected ACTION= " + PRELOADDOC_ACTION);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}

		_loadDoc(ld,session,t);
	}

	private void _loadDoc(final LoaderData ld, final EhrSessionBase session, final Transaction t) throws EhrException
	{
		final Transaction myt = t;
		
		String dsId = ld.getParameter(PRELOADDOC_DSID);
		DataStorePluginAccess dataStore = (DataStorePluginAccess) session.getPluginAccess("DataStorePlugin");
		
	    SDSReadRq readRq = new SDSReadRq();
	    readRq.setDataStoreArea(dataStore.getSessionArea());
	    readRq.setStoreID(dsId);
		
	    SDSRetrieveListener retrL = new SDSRetrieveListener() 
	    {
		
			public void readData(InputStream in, Object objIfNoStream) throws Exception
			{
				// The stored object arrives as objIfNoStream, not as the stream; an object of
				// another type fails the cast with ClassCastException.
				PreRetrieveStoreObj storeObj = (PreRetrieveStoreObj) objIfNoStream;
				if (storeObj == null)
				{
					throw new Exception("StoreObj is null");
				}
				
				EhrXdsRetrReq rq = storeObj.getRq();
				EhrXdsRetrRsp rsp = storeObj.getRsp();
				
		    	myt.addFinest("LoadPreLoadedDocServletExecuter._loadDoc.readData: \n" + storeObj);
		    	
		    	InputStream docStream = new ByteArrayInputStream(storeObj.getDocBytes());
		    	
		    	String mimeType = rsp.getMimeType();
		    	IHEClassificationClientDto classCodeDto = rq.getRequestData().getClassCode();
		    	
		    	// The class code is the node representation from the original request, or null
		    	// when that request had none.
		    	String classCode = (classCodeDto != null) ? classCodeDto.getNodeRepresentation() : null;
		    	
		    	Data data = new Data(mimeType, docStream);
		    	// Every document goes through transform here, whatever its class code.
		    	LoadDocServletExecuter.transform(data, classCode, session, myt);
		    	
				myt.addFine("LoadPreLoadedDocServletExecuter._loadDoc: setting ContentType= " + data.contentType);
				ld.onSetContentType(data.contentType);
		    	
				FileSystemUtil.copyInOut(data.docStream, ld.getOutStream());
				// Closes the data store's stream after the copy when one was supplied.
				if (in != null)
					in.close();		    	
			}	    
	    };
	    
	    try
	    {
			dataStore.readData(readRq, retrL, t);
	    }
	    catch (Exception e)
	    {
	    	// The stack trace is printed and the error logged before the exception is passed on.
	    	e.printStackTrace();
	    	t.addError("LoadPreLoadedDocServletExecuter._loadDoc: failed for " + PRELOADDOC_DSID + "= " + dsId + ": " + e);
	    	// An EhrException is rethrown as it is; any other exception, including the "StoreObj
	    	// is null" one, is wrapped in a PLUGIN_SERVEXEC EhrException carrying its text.
	    	if (e instanceof EhrException)
	    		throw (EhrException) e;
	    	throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "LoadPreLoadedDocServletExecuter._loadDoc: " + e);
	    }
	}
}
