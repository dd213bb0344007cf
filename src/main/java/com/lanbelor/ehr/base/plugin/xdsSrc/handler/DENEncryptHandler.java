/*
 * Stores an uploaded encryption certificate request in the session area of the DataStorePlugin and
 * answers with the store ID it gets back. The request's streams are first read into a
 * CertificateUploadStoreObj, so the stored object keeps the bytes rather than the caller's
 * streams.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.handler;

import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.dataStore.DataStorePluginAccess;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSFsBehavior;
import com.lanbelor.ehr.base.plugin.xdsSrc.XdsSrcPluginCfg;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsCertificateUploadRequest;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsCertificateUploadResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;

/**
 * Keeps an uploaded encryption certificate in the session's data store; the store ID names it to
 * later encrypting operations.
 */
public class DENEncryptHandler extends EhrBasePluginHandler<XdsSrcPluginCfg>
{
	public static final String	HANDLER_NAME	= "DENEncryptHandler";

	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}

	public XdsCertificateUploadResponse uploadEncryptCertificate(XdsCertificateUploadRequest rq) throws EhrException
	{
		try
		{
			// The session must contain a plug-in named "DataStorePlugin"; otherwise
			// getPluginAccess throws UNKNOWN_PLUGIN, and that exception passes through unchanged.
			DataStorePluginAccess dataStore = (DataStorePluginAccess)getSession().getPluginAccess("DataStorePlugin");
			String id = dataStore.storeData(new SDSStoreRq(dataStore.getSessionArea(), new CertificateUploadStoreObj(rq, null), new SDSFsBehavior(new int[] { 2, 1 }, 1), null), null)
					.getStoreID();
			// The response carries only the store ID; a later step uses that ID to fetch the
			// object and calls getRq() on it.
			return new XdsCertificateUploadResponse(id);
		}
		catch (EhrException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			// Any other failure, including an UncheckedIOException from reading the streams,
			// reaches the caller as an XDSSRC EhrException.
			throw new EhrException(EhrExceptionCode.XDSSRC, e);
		}
	}
}
