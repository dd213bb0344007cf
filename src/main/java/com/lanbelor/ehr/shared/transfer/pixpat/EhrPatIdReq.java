/*
 * Request that carries a list of patient-ID client DTOs along with the purpose inherited from
 * EhrRequestBase. The list is null after the no-argument constructor. The constructor and the
 * setter both keep the caller's list, not a copy.
 */
package com.lanbelor.ehr.shared.transfer.pixpat;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;

/**
 * A request about patient IDs (to cross-reference them, say).
 */
public class EhrPatIdReq extends EhrRequestBase
{
	private static final long			serialVersionUID	= 4380129613683290961L;

	private ArrayList<EhrPIDClientDto>	requestData;

	//---
	public EhrPatIdReq()
	{
	}

	public EhrPatIdReq(ArrayList<EhrPIDClientDto> requestData)
	{
		this.requestData = requestData;
	}

	//---
	public ArrayList<EhrPIDClientDto> getRequestData()
	{
		return requestData;
	}

	public void setRequestData(ArrayList<EhrPIDClientDto> requestData)
	{
		this.requestData = requestData;
	}

	//---
	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(getClass());
		// The list prints through ArrayList's toString, with each DTO's own text inside brackets;
		// a null list prints "null".
		sb.append("RequestData: ").append(requestData).append("\n");
		return sb.toString();
	}
}
