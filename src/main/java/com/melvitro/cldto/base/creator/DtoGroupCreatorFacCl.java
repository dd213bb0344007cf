/*
 * A static registry for the whole process that maps group names to factories; both methods lock on
 * the class.
 */
package com.melvitro.cldto.base.creator;

import java.util.HashMap;
import java.util.Map;

/**
 * The registry of the client DTO factories, one per DTO group name.
 */
public class DtoGroupCreatorFacCl
{
	/**
	 * A HashMap, so a factory with a null group name is stored under the null key and found again
	 * by a lookup with null.
	 */
	private static final Map<String, DtoCreatorFacCl> objFactoryMap = new HashMap<String, DtoCreatorFacCl>();

	/**
	 * Registers the factory under its group name; a later one of the same group replaces it.
	 */
	public static synchronized void registerDtoGroupCreatorFac(DtoCreatorFacCl objFactory)
	{
		objFactoryMap.put(objFactory.getDtoGroupName(), objFactory);
	}

	/**
	 * The factory registered for the group name, or null.
	 */
	public static synchronized DtoCreatorFacCl getDtoGroupCreatorFac(String strDtoGroupName)
	{
		return objFactoryMap.get(strDtoGroupName);
	}
}
