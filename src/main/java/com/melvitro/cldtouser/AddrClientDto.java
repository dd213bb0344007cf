/*
 * Stores the five postal address fields shared by users and organisations, each as an array so
 * that a field may hold several values. Subclasses inherit this IAddr implementation and add only
 * their own fields. Every field is null until set, and arrays are kept and returned by reference,
 * not copied.
 */
package com.melvitro.cldtouser;

import com.melvitro.cldto.base.ClientDtoBase;


/**
 * The address fields shared by the user and organisation DTOs.
 */
public abstract class AddrClientDto extends ClientDtoBase implements IAddr
{
	private static final long serialVersionUID = 1L;

	private String[] strCountry;
	private String[] strState;
	private String[] strLocality;
	private String[] strPostalCode;
	private String[] strStreet;

	public String[] getCountry() { return strCountry; }
	public void setCountry(String[] strCountry) { this.strCountry = strCountry; }
	public String[] getState() { return strState; }
	public void setState(String[] strState) { this.strState = strState; }
	public String[] getLocality() { return strLocality; }
	public void setLocality(String[] strLocality) { this.strLocality = strLocality; }
	public String[] getPostalCode() { return strPostalCode; }
	public void setPostalCode(String[] strPostalCode) { this.strPostalCode = strPostalCode; }
	public String[] getStreet() { return strStreet; }
	public void setStreet(String[] strStreet) { this.strStreet = strStreet; }
}
