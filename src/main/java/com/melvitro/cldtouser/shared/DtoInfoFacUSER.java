/*
 * Creates the single DtoInfoFacUSER object of the USER group on first request and hands out that
 * same object afterwards.
 */
package com.melvitro.cldtouser.shared;

/**
 * The DTO description of the USER group; created once.
 */
public class DtoInfoFacUSER
{
	private static DtoInfoFacUSER objInstance;

	private DtoInfoFacUSER()
	{
	}

	/**
	 * Synchronized, so two threads calling at once cannot both see null and make two instances.
	 */
	public static synchronized DtoInfoFacUSER getInstance()
	{
		if (objInstance == null) objInstance = new DtoInfoFacUSER();
		return objInstance;
	}
}
