/*
 * Carries the result of a document retrieval back to the caller. Both fields start null and are
 * filled through their setters after construction. toString appends them to the text the base
 * response builds.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.archive.log.transaction.TransactionTimer;

/**
 * Response to EhrXdsRetrReq: the retrieved document's mime type and, for a document retrieved in
 * advance into the session's data store, the loader URI it is served under.
 */
public class EhrXdsRetrRsp extends EhrResponseBase
{
	private static final long serialVersionUID = 4265520307563093157L;

	private String _mimeType = null;
	private String _preRetrDocLoadUri = null;

	public EhrXdsRetrRsp()
	{
		// empty constructor for use as server entry class
	}

	/**
	 * The timer is passed to the base response, which prints it through toStringBaseResponse.
	 */
	public EhrXdsRetrRsp(TransactionTimer rspInfo)
	{
		super(rspInfo);
	}

	public String toString()
	{
		StringBuffer sb = toStringBaseResponse(this.getClass());
		sb.append("mimeType= " + _mimeType + "\n");
		sb.append("preRetrDocLoadUri= " + _preRetrDocLoadUri + "\n");
		return sb.toString();
	}

	public String getMimeType()
	{
		return _mimeType;
	}
	public void setMimeType(String mimeType)
	{
		_mimeType = mimeType;
	}

	public String getPreRetrDocLoadUri()
	{
		return _preRetrDocLoadUri;
	}
	/**
	 * DENDecryptHandler sets this only after the decrypted document is stored, because the store
	 * id inside the URI is known only then.
	 */
	public void setPreRetrDocLoadUri(String preRetrDocLoadUri)
	{
		_preRetrDocLoadUri = preRetrDocLoadUri;
	}
}
