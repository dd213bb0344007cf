/*
 * Response that carries the patient DTOs found and an optional QueryError, along with the
 * inherited timer. The list starts empty and the error starts null, and the two are set
 * independently. An empty list alone does not tell whether an error was set; getQueryError does.
 */
package com.lanbelor.ehr.shared.transfer.pixpat;

import com.lanbelor.ehr.base.common.patient.QueryError;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;

/**
 * The patients found, or the error the query ended with.
 */
public class EhrPatientRsp extends EhrResponseBase
{
	private static final long				serialVersionUID	= 7916553306226457424L;

	private ArrayList<EhrPatientClientDto>	responseData		= new ArrayList<EhrPatientClientDto>();
	private QueryError						queryError;

	//---
	public EhrPatientRsp()
	{
	}

	//---
	public ArrayList<EhrPatientClientDto> getResponseData()
	{
		return responseData;
	}

	public void setResponseData(ArrayList<EhrPatientClientDto> responseData)
	{
		this.responseData = responseData;
	}

	public QueryError getQueryError()
	{
		return queryError;
	}

	public void setQueryError(QueryError queryError)
	{
		this.queryError = queryError;
	}

	//---
	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseResponse(getClass());
		sb.append("ResponseData: ").append(responseData).append("\n");
		// Like the timer in the base, a missing error adds no line.
		if (queryError != null)
		{
			sb.append("QueryError: ").append(queryError).append("\n");
		}
		return sb.toString();
	}
}
