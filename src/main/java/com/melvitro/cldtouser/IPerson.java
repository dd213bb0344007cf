/*
 * Read-only view of a directory person with address, login organisation and contact fields;
 * besides the address, only the uid can be set through it.
 */
package com.melvitro.cldtouser;

/**
 * A person of the user directory.
 */
public interface IPerson extends IAddr
{
	String[] getUid();
	void setUid(String[] strUid);
	IOrganization getLoginOrganisation();
	String[] getTelephoneNumber();
	String[] getHomePhone();
	String[] getMobile();
	String[] getMail();
	String[] getPager();
	String[] getGivenName();
	String[] getSurname();
	String[] getTitle();
	String[] getInitials();
	String[] getBusinessCategory();
}
