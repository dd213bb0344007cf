/*
 * Exception type that keeps the fault code; every constructor funnels into the three-argument one.
 */
package com.lanbelor.cda.exception;

/**
 * Thrown when a CDA document cannot be built; carries the fault code.
 */
public class CDAException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final EnumFaultCode enumFaultCode;

	public CDAException(EnumFaultCode enumFaultCode)
	{
		this(enumFaultCode, null, null);
	}

	public CDAException(EnumFaultCode enumFaultCode, Throwable objCause)
	{
		this(enumFaultCode, objCause, null);
	}

	public CDAException(EnumFaultCode enumFaultCode, String strMessage)
	{
		this(enumFaultCode, null, strMessage);
	}

	public CDAException(EnumFaultCode enumFaultCode, Throwable objCause, String strMessage)
	{
		// The message is the code name, plus ": " and the text when one is given. For example,
		// NoAuthor with "missing" gives "NoAuthor: missing"; with no text it gives just
		// "NoAuthor".
		super(enumFaultCode + (strMessage != null ? ": " + strMessage : ""), objCause);
		this.enumFaultCode = enumFaultCode;
	}

	public EnumFaultCode getFaultCode()
	{
		return enumFaultCode;
	}
}
