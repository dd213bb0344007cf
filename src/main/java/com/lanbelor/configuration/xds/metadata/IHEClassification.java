/*
 * Holds a coded value as code, display name and coding scheme, built either directly or from a
 * JSON object. Identity rests on code and coding scheme only, so the display name never affects
 * equality or hashing.
 */
package com.lanbelor.configuration.xds.metadata;

import org.json.JSONException;
import org.json.JSONObject;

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

	/**
	 * From the XDS JSON form: "code", "displayName" and "codingScheme".
	 */
	public IHEClassification(JSONObject json) throws JSONException
	{
		// getString throws JSONException when code or codingScheme is missing, while a missing
		// displayName gives null.
		this(json.getString("code"), json.optString("displayName", null), json.getString("codingScheme"));
	}

	public String getCode() { return strCode; }
	public String getDisplay() { return strDisplay; }
	public String getCodingScheme() { return strCodingScheme; }

	@Override
	public String toString()
	{
		// Joins with carets, e.g. code X, display Y and scheme Z give X^Y^Z; a null display prints
		// as the word null.
		return strCode + "^" + strDisplay + "^" + strCodingScheme;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof IHEClassification))
			return false;
		IHEClassification c = (IHEClassification) o;
		// Display is left out, so two items that differ only in display name are equal; hashCode
		// below uses the same two fields to stay consistent.
		return java.util.Objects.equals(strCode, c.strCode) && java.util.Objects.equals(strCodingScheme, c.strCodingScheme);
	}

	@Override
	public int hashCode()
	{
		return java.util.Objects.hash(strCode, strCodingScheme);
	}
}
