/*
 * Wraps a JDK UUID; the constructor is package-private, so only code in this package such as
 * UUIDFactory can create one.
 */
package com.lanbelor.soap.util;

/**
 * A UUID; toString() gives the 8-4-4-4-12 form without urn prefix.
 */
public class UUID
{
	private final java.util.UUID objUUID;

	UUID(java.util.UUID objUUID)
	{
		this.objUUID = objUUID;
	}

	@Override
	public String toString()
	{
		return objUUID.toString();
	}
}
