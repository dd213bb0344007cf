/*
 * Lets code read and write the multi-valued postal address of a user or an organisation, whatever
 * the concrete DTO is.
 */
package com.melvitro.cldtouser;

/**
 * Postal address fields of a user or an organisation; each may hold several values.
 */
public interface IAddr
{
	String[] getCountry();
	void setCountry(String[] strCountry);
	String[] getState();
	void setState(String[] strState);
	String[] getLocality();
	void setLocality(String[] strLocality);
	String[] getPostalCode();
	void setPostalCode(String[] strPostalCode);
	String[] getStreet();
	void setStreet(String[] strStreet);
}
