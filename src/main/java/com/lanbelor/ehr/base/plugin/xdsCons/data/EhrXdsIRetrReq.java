package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.xdsi.XdsIFrameClientDto;

/**
 * Request to retrieve XDS-I content. The whole request is one frame DTO.
 */
public class EhrXdsIRetrReq
extends EhrRequestBase
{
	private static final long serialVersionUID = 7095158904636056906L;
	
	/**
	 * toString prints this directly, so set it before the request is logged.
	 */
	private XdsIFrameClientDto _reqData = null;

	public EhrXdsIRetrReq()
	{
		// empty constructor for use as server entry class
	}

	/**
	 * Constructor The constructor with all relevant fields of the object.
	 * 
	 * @param requestData the XDS-I frame request data
	 */
	public EhrXdsIRetrReq( XdsIFrameClientDto requestData )
	{
		_reqData = requestData;
	}

	public String toString()
	{
		StringBuffer sb = toStringBaseRequest( this.getClass() );
		sb.append( _reqData.toString() + "\n" );
		sb.append("\n" );
		sb.append("\n" );
		return sb.toString();
	}

	public void setRequestData( XdsIFrameClientDto requestData )
	{
		_reqData = requestData;
	}

	public XdsIFrameClientDto getRequestData()
	{
		return _reqData;
	}
}
