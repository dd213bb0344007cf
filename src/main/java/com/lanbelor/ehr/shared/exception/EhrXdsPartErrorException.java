/*
 * Subtype of EhrException, so a catch for EhrException also catches it; it offers only the
 * code-and-message constructor.
 */
package com.lanbelor.ehr.shared.exception;

/**
 * An XDS query that answered, but reported errors for a part of it (XCA partial success).
 */
public class EhrXdsPartErrorException extends EhrException
{
	private static final long serialVersionUID = -1394209836127046312L;

	//---
	public EhrXdsPartErrorException(EhrExceptionCode code, String message)
	{
		super(code, message);
	}
}
