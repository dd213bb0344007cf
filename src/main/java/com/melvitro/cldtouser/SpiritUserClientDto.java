/*
 * Holds one directory user: ids, names, titles, initials, several kinds of phone number, mail,
 * pager, business categories and an address inherited from AddrClientDto. Every personal field is
 * an array, so each may carry several values. The login organisation links the user to a
 * SpiritOrganisationClientDto, and returning that class still meets IPerson's IOrganization return
 * type. Fields are null until set, and arrays are stored and returned by reference.
 */
package com.melvitro.cldtouser;

import java.util.Arrays;

/**
 * A user: ids, names, contact data, business category, address and the organisation the user
 * logs in for.
 */
public class SpiritUserClientDto extends AddrClientDto implements IPerson
{
	private static final long serialVersionUID = 1L;

	private String[] strUid;
	private String[] strGivenName;
	private String[] strSurname;
	private String[] strTitle;
	private String[] strInitials;
	private String[] strTelephoneNumber;
	private String[] strHomePhone;
	private String[] strMobile;
	private String[] strMail;
	private String[] strPager;
	private String[] strBusinessCategory;
	/**
	 * Held by reference, so a change to the organisation shows through every user that holds the
	 * same object.
	 */
	private SpiritOrganisationClientDto objLoginOrganisation;

	public SpiritUserClientDto()
	{
	}

	public String[] getUid() { return strUid; }
	public void setUid(String[] strUid) { this.strUid = strUid; }
	public String[] getGivenName() { return strGivenName; }
	public void setGivenName(String[] strGivenName) { this.strGivenName = strGivenName; }
	public String[] getSurname() { return strSurname; }
	public void setSurname(String[] strSurname) { this.strSurname = strSurname; }
	public String[] getTitle() { return strTitle; }
	public void setTitle(String[] strTitle) { this.strTitle = strTitle; }
	public String[] getInitials() { return strInitials; }
	public void setInitials(String[] strInitials) { this.strInitials = strInitials; }
	public String[] getTelephoneNumber() { return strTelephoneNumber; }
	public void setTelephoneNumber(String[] strTelephoneNumber) { this.strTelephoneNumber = strTelephoneNumber; }
	public String[] getHomePhone() { return strHomePhone; }
	public void setHomePhone(String[] strHomePhone) { this.strHomePhone = strHomePhone; }
	public String[] getMobile() { return strMobile; }
	public void setMobile(String[] strMobile) { this.strMobile = strMobile; }
	public String[] getMail() { return strMail; }
	public void setMail(String[] strMail) { this.strMail = strMail; }
	public String[] getPager() { return strPager; }
	public void setPager(String[] strPager) { this.strPager = strPager; }
	public String[] getBusinessCategory() { return strBusinessCategory; }
	public void setBusinessCategory(String[] strBusinessCategory) { this.strBusinessCategory = strBusinessCategory; }
	public SpiritOrganisationClientDto getLoginOrganisation() { return objLoginOrganisation; }
	public void setLoginOrganisation(SpiritOrganisationClientDto objLoginOrganisation) { this.objLoginOrganisation = objLoginOrganisation; }

	@Override
	public String toString()
	{
		// Arrays.toString prints each multi-valued field in brackets: uid {"u1"}, given name
		// {"g1","g2"} and a null surname give "User uid=[u1], givenName=[g1, g2], surname=null".
		return "User uid=" + Arrays.toString(strUid) + ", givenName=" + Arrays.toString(strGivenName) + ", surname=" + Arrays.toString(strSurname);
	}
}
