package com.lanbelor.valueset.model.interfaces;

/**
 * A code system: its scheme sets by name.
 */
public interface SchemeSetSystem
{
	/**
	 * The scheme set; throws when the code system has none of that name.
	 */
	SchemeSet schemeSetNN(SchemeSetDefinition objDefinition) throws Exception;

	/**
	 * The code with that key in the scheme set, or null when either is missing.
	 */
	Code code(SchemeSetDefinition objDefinition, String strKey) throws Exception;

	/**
	 * The code with that key in the named scheme set; throws when it is missing.
	 */
	Code codeNN(String strSchemeSet, String strKey) throws Exception;
}
