/*
 * Checked exception that carries an EhrExceptionCode and puts the code's text in front of its
 * message.
 */
package com.lanbelor.ehr.shared.exception;

/**
 * The one checked exception the plug-ins give their callers, with its code.
 */
public class EhrException extends Exception
{
	private static final long	serialVersionUID	= -2000913562185815706L;

	private EhrExceptionCode	_code;

	//---
	public EhrException(EhrExceptionCode code, String message)
	{
		// The message reads like "PLUGIN_EXEC: text", built from the code's toString.
		super(code + ": " + message);
		_code = code;
	}

	//---
	public EhrException(EhrExceptionCode code, Throwable cause)
	{
		// The cause's toString takes the place of the message, and the cause is kept for the stack
		// trace.
		super(code + ": " + cause, cause);
		_code = code;
	}

	//---
	public EhrExceptionCode getCode()
	{
		return _code;
	}
}
