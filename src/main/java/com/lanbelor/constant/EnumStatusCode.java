/*
 * Status codes whose toString returns the lowercase HL7 code, not the constant name, so valueOf
 * cannot parse a written code such as completed.
 */
package com.lanbelor.constant;

/**
 * CDA act status codes. toString() gives the HL7 code, which is written into statusCode/@code.
 */
public enum EnumStatusCode
{
	Completed("completed"),
	Aborted("aborted"),
	Obsolete("obsolete");

	private final String strCode;

	private EnumStatusCode(String strCode)
	{
		this.strCode = strCode;
	}

	@Override
	public String toString()
	{
		return strCode;
	}
}
