/*
 * Read-only view of a directory organisation and its address; only the address part has setters.
 */
package com.melvitro.cldtouser;

/**
 * An organisation of the user directory.
 */
public interface IOrganization extends IAddr
{
	String getOid();
	String getOidExt();
	String getOrganisationName();
	String[] getTelephoneNumber();
	String getEmail();
	String[] getBusinessCategory();
}
