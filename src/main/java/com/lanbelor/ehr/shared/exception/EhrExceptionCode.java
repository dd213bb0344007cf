/*
 * Value object that names an error by a domain and an id, with shared constants for plug-in, XDS
 * and authorization errors. Equality and hashing use both strings, so a code built anew from the
 * same pair matches the constant. toString joins the two with an underscore, which is the form
 * EhrException puts in front of its messages.
 */
package com.lanbelor.ehr.shared.exception;

import java.io.Serializable;

/**
 * What went wrong, as a domain (the area: plug-in, XDS consumer, ...) and an id within it.
 */
public class EhrExceptionCode implements Serializable
{
	private static final long				serialVersionUID			= 6032148153960441470L;

	public static final EhrExceptionCode	PLUGIN_SERVEXEC				= new EhrExceptionCode("PLUGIN", "SERVEXEC");
	public static final EhrExceptionCode	PLUGIN_EXEC					= new EhrExceptionCode("PLUGIN", "EXEC");
	public static final EhrExceptionCode	PLUGIN_CREATE				= new EhrExceptionCode("PLUGIN", "CREATE");
	public static final EhrExceptionCode	PLUGIN_HANDLER				= new EhrExceptionCode("PLUGIN", "HANDLER");
	public static final EhrExceptionCode	XDSCONS						= new EhrExceptionCode("XDSCONS", "XDSCONS");
	public static final EhrExceptionCode	XDSSRC						= new EhrExceptionCode("XDSSRC", "XDSSRC");
	public static final EhrExceptionCode	AUTHORIZATION__HAS_NO_XDSQ	= new EhrExceptionCode("AUTHORIZATION", "HAS_NO_XDSQ");

	private String							_domain;
	private String							_id;

	//---
	public EhrExceptionCode(String domain, String id)
	{
		_domain = domain;
		_id = id;
	}

	//---
	public String getDomain()
	{
		return _domain;
	}

	public String getId()
	{
		return _id;
	}

	//---
	@Override
	public boolean equals(Object o)
	{
		// Calls equals on this object's own strings, so domain and id must not be null.
		return (o instanceof EhrExceptionCode)
		        && _domain.equals(((EhrExceptionCode) o)._domain)
		        && _id.equals(((EhrExceptionCode) o)._id);
	}

	@Override
	public int hashCode()
	{
		// Combines both hashes with the factor 31, in step with equals over the same two fields.
		return _domain.hashCode() * 31 + _id.hashCode();
	}

	@Override
	public String toString()
	{
		// For example, ("PLUGIN", "EXEC") prints as PLUGIN_EXEC.
		return _domain + "_" + _id;
	}
}
