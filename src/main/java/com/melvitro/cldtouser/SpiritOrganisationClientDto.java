/*
 * Holds one directory organisation, with its address inherited from AddrClientDto. The OID, its
 * extension, the name and the email are single values, while telephone numbers and business
 * categories are arrays that may carry several. Getters return the stored references, so changing
 * a returned array changes this DTO.
 */
package com.melvitro.cldtouser;

/**
 * An organisation: OID (with extension), name, contact data, business category and address.
 */
public class SpiritOrganisationClientDto extends AddrClientDto implements IOrganization
{
	private static final long serialVersionUID = 1L;

	private String strOid;
	private String strOidExt;
	private String strOrganisationName;
	private String[] strTelephoneNumber;
	private String strEmail;
	private String[] strBusinessCategory;

	public SpiritOrganisationClientDto()
	{
	}

	public String getOid() { return strOid; }
	public void setOid(String strOid) { this.strOid = strOid; }
	public String getOidExt() { return strOidExt; }
	public void setOidExt(String strOidExt) { this.strOidExt = strOidExt; }
	public String getOrganisationName() { return strOrganisationName; }
	public void setOrganisationName(String strOrganisationName) { this.strOrganisationName = strOrganisationName; }
	public String[] getTelephoneNumber() { return strTelephoneNumber; }
	public void setTelephoneNumber(String[] strTelephoneNumber) { this.strTelephoneNumber = strTelephoneNumber; }
	public String getEmail() { return strEmail; }
	public void setEmail(String strEmail) { this.strEmail = strEmail; }
	public String[] getBusinessCategory() { return strBusinessCategory; }
	public void setBusinessCategory(String[] strBusinessCategory) { this.strBusinessCategory = strBusinessCategory; }

	@Override
	public String toString()
	{
		// Only the OID and name are printed, so organisations that differ only in their extension
		// log the same; unset values show as "null".
		return "Organisation oid=" + strOid + ", name=" + strOrganisationName;
	}
}
