/*
 * Holds the five parts of a postal address as nullable strings, set through the constructor or the
 * setters. hasValue() lets writers skip an address that has nothing in it.
 */
package com.lanbelor.cda.base.data;

/**
 * A postal address as written into a CDA addr element.
 */
public class Addr
{
	private String strCountry;
	private String strState;
	private String strCity;
	private String strPostalCode;
	private String strStreetAddress;

	/**
	 * All parts start null, so hasValue() stays false until one of them is set.
	 */
	public Addr()
	{
	}

	public Addr(String strCountry, String strState, String strCity, String strPostalCode, String strStreetAddress)
	{
		this.strCountry = strCountry;
		this.strState = strState;
		this.strCity = strCity;
		this.strPostalCode = strPostalCode;
		this.strStreetAddress = strStreetAddress;
	}

	public String getCountry() { return strCountry; }
	public void setCountry(String strCountry) { this.strCountry = strCountry; }
	public String getState() { return strState; }
	public void setState(String strState) { this.strState = strState; }
	public String getCity() { return strCity; }
	public void setCity(String strCity) { this.strCity = strCity; }
	public String getPostalCode() { return strPostalCode; }
	public void setPostalCode(String strPostalCode) { this.strPostalCode = strPostalCode; }
	public String getStreetAddress() { return strStreetAddress; }
	public void setStreetAddress(String strStreetAddress) { this.strStreetAddress = strStreetAddress; }

	/**
	 * True when any part of the address is set.
	 */
	public boolean hasValue()
	{
		// Parts are trimmed before the check, so a part made only of spaces counts as empty; an
		// address whose only set part is spaces gives false.
		for (String strPart : new String[] { strCountry, strState, strCity, strPostalCode, strStreetAddress })
		{
			if (strPart != null && !strPart.trim().equals("")) return true;
		}
		return false;
	}
}
