package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * Envelope to submit information sent to the consumer retrieve server entry class.
 * The request data is the document to retrieve.
 *
 */

public class EhrXdsRetrReq extends EhrRequestBase
{

	// ===Class-Properties========================================================
	private static final long serialVersionUID = -1849114136830874972L;

	// ===Instance-Properties=====================================================
	/**
	 * Represents the document to retrieve.
	 */
	private DocumentClientDto _reqData = null;
	// ===Constructors============================================================

	/**
	 * Default Constructor To be passed to server entry classes
	 */
	public EhrXdsRetrReq()
	{
		// empty constructor for use as server entry class
	}

	/**
	 * Constructor The consumer retrieve Request constructor expects the following relevant information contained in
	 * the requestData
	 *
	 * @param requestData the document to retrieve
	 */
	public EhrXdsRetrReq( DocumentClientDto requestData )
	{
		// Stored as given. toString prints this object directly, so set it before the request is
		// logged.
		_reqData = requestData;
	}

	// ===Methods=================================================================

	/**
	 * Returns a String representation of the entity.
	 *
	 * @return <code>String</code> representation of the entity.
	 */
	public String toString()
	{
		// Layout is the base request text, then the document, then two blank lines.
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append(_reqData.toString() + "\n");
		sb.append( "\n" );
		sb.append( "\n" );
		return sb.toString();
	}

	/**
	 * Set the request data.
	 * @param requestData the document to retrieve
	 */
	public void setRequestData( DocumentClientDto requestData )
	{
		_reqData = requestData;
	}

	/**
	 * Return the DocumentClientDto DTO of the document to retrieve.
	 * @return a DocumentClientDto object.
	 * @see DocumentClientDto
	 */
	public DocumentClientDto getRequestData()
	{
		return _reqData;
	}
}
