/*
 * Declares one read-only code entry with its attributes and a nested view of its code system.
 */
package com.lanbelor.valueset.model.interfaces;

/**
 * One entry of a scheme set: the key it is looked up by, its code, display name and value.
 */
public interface Code
{
	String getKey();
	String getCode();
	String getDisplay();
	String getValue();

	/**
	 * The named attribute of the entry, or "" when it has none.
	 */
	String getAttrValNotNull(String strAttribute);

	/**
	 * The code system the code belongs to.
	 */
	CodeSystemInfo codeSystem();

	interface CodeSystemInfo
	{
		/** The OID of the code system. */
		String code();
		/**
		 * The display name of the code system.
		 */
		String name();
	}
}
