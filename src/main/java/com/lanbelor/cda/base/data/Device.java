/*
 * Holds what is written about an authoring device: identifier, codes, software and model name, the
 * organization that runs it, address, contacts, type and class codes, and a time. The identifier
 * and the address start as empty objects, so their getters return non-null values unless
 * setIdentifier(null) is called. The address has no setter and is filled through the object
 * returned by getAddr().
 */
package com.lanbelor.cda.base.data;

import com.melvitro.cldtouser.IOrganization;

import java.util.Date;

/**
 * An authoring device (software system) and the organization that runs it.
 */
public class Device
{
	/**
	 * Starts empty, so its hasValue() stays false until a root or an extension is set.
	 */
	private Identifier objIdentifier = new Identifier();
	private ConceptDescriptor objCode;
	private ConceptDescriptor objFunctionCode;
	private IOrganization objOrganization;
	private String strSoftwareName;
	private String strManufacturerModelName;
	/**
	 * Writers fill this same instance in place, and Addr.hasValue() tells them whether any part of
	 * it was set.
	 */
	private Addr objAddr = new Addr();
	private String strTelephoneNumber;
	private String strMailAddress;
	/**
	 * These are plain strings with no default, unlike the preset codes in DocumentationOf.
	 */
	private String strTypeCode;
	private String strClassCode;
	/**
	 * Has no default, so it stays null until setDateTime is called.
	 */
	private Date datDateTime;

	public Device()
	{
	}

	public Identifier getIdentifier() { return objIdentifier; }
	public void setIdentifier(Identifier objIdentifier) { this.objIdentifier = objIdentifier; }
	public ConceptDescriptor getCode() { return objCode; }
	public void setCode(ConceptDescriptor objCode) { this.objCode = objCode; }
	public ConceptDescriptor getFunctionCode() { return objFunctionCode; }
	public void setFunctionCode(ConceptDescriptor objFunctionCode) { this.objFunctionCode = objFunctionCode; }
	public IOrganization getOrganization() { return objOrganization; }
	public void setOrganization(IOrganization objOrganization) { this.objOrganization = objOrganization; }
	public String getSoftwareName() { return strSoftwareName; }
	public void setSoftwareName(String strSoftwareName) { this.strSoftwareName = strSoftwareName; }
	public String getManufacturerModelName() { return strManufacturerModelName; }
	public void setManufacturerModelName(String strManufacturerModelName) { this.strManufacturerModelName = strManufacturerModelName; }
	public Addr getAddr() { return objAddr; }
	public String getTelephoneNumber() { return strTelephoneNumber; }
	public void setTelephoneNumber(String strTelephoneNumber) { this.strTelephoneNumber = strTelephoneNumber; }
	public String getMailAddress() { return strMailAddress; }
	public void setMailAddress(String strMailAddress) { this.strMailAddress = strMailAddress; }
	public String getTypeCode() { return strTypeCode; }
	public void setTypeCode(String strTypeCode) { this.strTypeCode = strTypeCode; }
	public String getClassCode() { return strClassCode; }
	public void setClassCode(String strClassCode) { this.strClassCode = strClassCode; }
	public Date getDateTime() { return datDateTime; }
	public void setDateTime(Date datDateTime) { this.datDateTime = datDateTime; }
}
