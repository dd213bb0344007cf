/*
 * Maps each null flavor to its HL7 code, which getCode returns; name() gives the Java constant
 * instead.
 */
package com.lanbelor.constant;

/**
 * HL7 null flavors written into the nullFlavor attribute of CDA elements.
 */
public enum EnumNullFlavor
{
	NoInformation("NI"),
	Unknown("UNK"),
	NotApplicable("NA");

	private final String strCode;

	private EnumNullFlavor(String strCode)
	{
		this.strCode = strCode;
	}

	public String getCode()
	{
		return strCode;
	}
}
