/*
 * Declares a keyed, iterable collection of codes.
 */
package com.lanbelor.valueset.model.interfaces;

/**
 * A value set: codes by key.
 */
public interface SchemeSet
{
	/**
	 * The code with that key, or null.
	 */
	Code getCode(String strKey);

	Iterable<Code> getCodes();
}
