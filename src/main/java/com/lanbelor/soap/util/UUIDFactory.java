/*
 * Stateless singleton that makes random UUIDs and urn:uuid: strings and checks UUID text.
 */
package com.lanbelor.soap.util;

/**
 * Creates random UUIDs and checks UUID syntax.
 */
public class UUIDFactory
{
	private static final UUIDFactory objInstance = new UUIDFactory();

	public static UUIDFactory getInstance()
	{
		return objInstance;
	}

	public UUID newUUID()
	{
		return new UUID(java.util.UUID.randomUUID());
	}

	public String newURNUUID()
	{
		// Gives urn:uuid: followed by the 36-character hyphenated random form.
		return "urn:uuid:" + newUUID();
	}

	/**
	 * True for the 8-4-4-4-12 hexadecimal form, with or without a urn:uuid: prefix.
	 */
	public boolean isValidUUID(String strUUID)
	{
		if (strUUID == null) return false;
		// The prefix check is case-sensitive: URN:UUID: is not stripped and so fails the pattern.
		String strValue = strUUID.startsWith("urn:uuid:") ? strUUID.substring(9) : strUUID;
		return strValue.matches("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
	}
}
