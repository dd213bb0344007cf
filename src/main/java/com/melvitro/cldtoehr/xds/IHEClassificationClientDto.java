/*
 * Carries one XDS classification code as a client DTO. It can be filled through the constructor or
 * the setters, and toString joins it with carets for logs.
 */
package com.melvitro.cldtoehr.xds;

import com.melvitro.cldto.base.ClientDtoBase;

import java.util.Arrays;

/**
 * An XDS classification: the code (node representation), its display value and the coding
 * schemes.
 */
public class IHEClassificationClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;

	private String strNodeRepresentation;
	private String strValue;
	/**
	 * Stored by reference in both the constructor and setSchema, so the caller's array and this
	 * DTO share their elements.
	 */
	private String[] strSchema;

	public IHEClassificationClientDto()
	{
	}

	public IHEClassificationClientDto(String strNodeRepresentation, String strValue, String[] strSchema)
	{
		this.strNodeRepresentation = strNodeRepresentation;
		this.strValue = strValue;
		this.strSchema = strSchema;
	}

	public String getNodeRepresentation() { return strNodeRepresentation; }
	public void setNodeRepresentation(String strNodeRepresentation) { this.strNodeRepresentation = strNodeRepresentation; }
	public String getValue() { return strValue; }
	public void setValue(String strValue) { this.strValue = strValue; }
	public String[] getSchema() { return strSchema; }
	public void setSchema(String[] strSchema) { this.strSchema = strSchema; }

	@Override
	public String toString()
	{
		// Example: node "A1", value "Report" and schema {"S1","S2"} give "A1^Report^[S1, S2]";
		// unset fields print as "null", and a null schema prints as "null" too.
		return strNodeRepresentation + "^" + strValue + "^" + Arrays.toString(strSchema);
	}
}
