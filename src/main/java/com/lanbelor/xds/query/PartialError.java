/*
 * Immutable record built by XdsStoredQuery.call from a RegistryError's attributes. An attribute
 * missing from the XML arrives as an empty string, not as null.
 */
package com.lanbelor.xds.query;

/**
 * One RegistryError of a registry or gateway answer with status PartialSuccess.
 */
public class PartialError
{
	private final String	_errorCode;
	private final String	_codeContext;
	private final String	_location;
	/**
	 * Holds the raw attribute text, which is not checked against any set of values.
	 */
	private final String	_severity;

	//---
	public PartialError(String errorCode, String codeContext, String location, String severity)
	{
		_errorCode = errorCode;
		_codeContext = codeContext;
		_location = location;
		_severity = severity;
	}

	//---
	public String getErrorCode()
	{
		return _errorCode;
	}

	public String getCodeContext()
	{
		return _codeContext;
	}

	public String getLocation()
	{
		return _location;
	}

	public String getSeverity()
	{
		return _severity;
	}
}
