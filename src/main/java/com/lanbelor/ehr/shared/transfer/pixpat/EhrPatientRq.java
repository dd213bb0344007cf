/*
 * Request that carries one patient client DTO along with the inherited purpose. The DTO is null
 * after the no-argument constructor until setRequestData is called. toString shows it after the
 * base's class-name and purpose lines.
 */
package com.lanbelor.ehr.shared.transfer.pixpat;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * A request about one patient (to feed, update or query with it as filter).
 */
public class EhrPatientRq extends EhrRequestBase
{
	private static final long	serialVersionUID	= -2395318925340337717L;

	private EhrPatientClientDto	requestData;

	//---
	public EhrPatientRq()
	{
	}

	public EhrPatientRq(EhrPatientClientDto requestData)
	{
		this.requestData = requestData;
	}

	//---
	public EhrPatientClientDto getRequestData()
	{
		return requestData;
	}

	public void setRequestData(EhrPatientClientDto requestData)
	{
		this.requestData = requestData;
	}

	//---
	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(getClass());
		sb.append("RequestData: ").append(requestData).append("\n");
		return sb.toString();
	}
}
