package com.melvitro.cldtoehr.pat;

import java.io.Serializable;

/**
 * The assigning authority (domain) of a patient id.
 */
public class EhrDomainClientDto implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String strAuthUniversalID;
	private String strAuthUniversalIDType;

	public EhrDomainClientDto()
	{
	}

	public String getAuthUniversalID() { return strAuthUniversalID; }
	public void setAuthUniversalID(String strAuthUniversalID) { this.strAuthUniversalID = strAuthUniversalID; }
	public String getAuthUniversalIDType() { return strAuthUniversalIDType; }
	public void setAuthUniversalIDType(String strAuthUniversalIDType) { this.strAuthUniversalIDType = strAuthUniversalIDType; }

	@Override
	public String toString()
	{
		return strAuthUniversalID + "&" + strAuthUniversalIDType;
	}
}
