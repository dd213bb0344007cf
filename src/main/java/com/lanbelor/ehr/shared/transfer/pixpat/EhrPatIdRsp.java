/*
 * Response that carries patient-ID client DTOs along with the timer inherited from
 * EhrResponseBase. The list starts empty, so a response without IDs still returns a list unless
 * setResponseData was given null.
 */
package com.lanbelor.ehr.shared.transfer.pixpat;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;

/**
 * The patient IDs found or made.
 */
public class EhrPatIdRsp extends EhrResponseBase
{
	private static final long			serialVersionUID	= -3398786340939004127L;

	private ArrayList<EhrPIDClientDto>	responseData		= new ArrayList<EhrPIDClientDto>();

	//---
	public EhrPatIdRsp()
	{
	}

	//---
	public ArrayList<EhrPIDClientDto> getResponseData()
	{
		return responseData;
	}

	public void setResponseData(ArrayList<EhrPIDClientDto> responseData)
	{
		this.responseData = responseData;
	}

	//---
	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseResponse(getClass());
		// The base text comes first: the class name and, when present, the timer.
		sb.append("ResponseData: ").append(responseData).append("\n");
		return sb.toString();
	}
}
