/*
 * Holds the three parts of a patient id's assigning authority as plain strings and joins them for
 * display; EhrPIDClientDto embeds that joined form in its own toString.
 */
package com.melvitro.cldtoehr.pat;

import com.melvitro.cldto.base.ClientDtoBase;


/**
 * The assigning authority (domain) of a patient id.
 */
public class EhrDomainClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;

	private String strAuthUniversalID;
	private String strAuthUniversalIDType;
	private String strAuthNamespaceID;

	public EhrDomainClientDto()
	{
	}

	public String getAuthUniversalID() { return strAuthUniversalID; }
	public void setAuthUniversalID(String strAuthUniversalID) { this.strAuthUniversalID = strAuthUniversalID; }
	public String getAuthNamespaceID() { return strAuthNamespaceID; }
	public void setAuthNamespaceID(String strAuthNamespaceID) { this.strAuthNamespaceID = strAuthNamespaceID; }
	public String getAuthUniversalIDType() { return strAuthUniversalIDType; }
	public void setAuthUniversalIDType(String strAuthUniversalIDType) { this.strAuthUniversalIDType = strAuthUniversalIDType; }

	@Override
	public String toString()
	{
		// Joins the parts with "&" in the order namespace, universal id, type, so "ns", "uid" and
		// "type" give "ns&uid&type"; a null part prints as "null".
		return strAuthNamespaceID + "&" + strAuthUniversalID + "&" + strAuthUniversalIDType;
	}
}
