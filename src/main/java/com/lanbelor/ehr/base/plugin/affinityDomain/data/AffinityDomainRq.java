/*
 * Request type with no fields of its own; its toString returns the base request text followed by a
 * newline.
 */
package com.lanbelor.ehr.base.plugin.affinityDomain.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class AffinityDomainRq extends EhrRequestBase
{

	private static final long serialVersionUID = -45959450430265291L;

	//---
	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(getClass());
		sb.append("\n");
		return sb.toString();
	}
}
