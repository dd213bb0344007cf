/*
 * Serializable bean of four strings, each null until set by the full constructor or a setter; the
 * no-argument constructor lets it be filled field by field.
 */
package com.lanbelor.ehr.base.common.xds;

import java.io.Serializable;

/**
 * One error of a query that succeeded in part (an XCA community that did not answer): the
 * registry error's code, context, location and severity, as the client sees it.
 */
public class XdsQPartialError implements Serializable
{
	private static final long serialVersionUID = 6406212964370950812L;

	private String _errorCode = null;
	private String _codeContext = null;
	private String _location = null;
	private String _severity = null;

	public XdsQPartialError()
	{
	}

	public XdsQPartialError(String errorCode, String codeContext, String location, String severity)
	{
		_errorCode = errorCode;
		_codeContext = codeContext;
		_location = location;
		_severity = severity;
	}

	public String toString()
	{
		// Lists all four fields and prints null for any not set, e.g. errorCode= X, codeContext=
		// null, location= null, severity= null.
		return "errorCode= " + _errorCode + ", codeContext= " + _codeContext + ", location= " + _location + ", severity= " + _severity;
	}

	public String getErrorCode()
	{
		return _errorCode;
	}
	public void setErrorCode(String errorCode)
	{
		_errorCode = errorCode;
	}

	public String getCodeContext()
	{
		return _codeContext;
	}
	public void setCodeContext(String codeContext)
	{
		_codeContext = codeContext;
	}

	public String getLocation()
	{
		return _location;
	}
	public void setLocation(String location)
	{
		_location = location;
	}

	public String getSeverity()
	{
		return _severity;
	}
	public void setSeverity(String severity)
	{
		_severity = severity;
	}
}
