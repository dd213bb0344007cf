package com.lanbelor.configuration.xds.metadata;

/**
 * An XDS metadata classification: code, display name and coding scheme.
 */
public class IHEClassification
{
	private String strCode;
	private String strDisplay;
	private String strCodingScheme;

	public IHEClassification(String strCode, String strDisplay, String strCodingScheme)
	{
		this.strCode = strCode;
		this.strDisplay = strDisplay;
		this.strCodingScheme = strCodingScheme;
	}

	public String getCode() { return strCode; }
	public String getDisplay() { return strDisplay; }
	public String getCodingScheme() { return strCodingScheme; }

	@Override
	public String toString()
	{
		return strCode + "^" + strDisplay + "^" + strCodingScheme;
	}
}
