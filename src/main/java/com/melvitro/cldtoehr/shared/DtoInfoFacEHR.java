package com.melvitro.cldtoehr.shared;

/**
 * The DTO description of the EHR group; created once.
 */
public class DtoInfoFacEHR
{
	private static DtoInfoFacEHR objInstance;

	private DtoInfoFacEHR()
	{
	}

	public static synchronized DtoInfoFacEHR getInstance()
	{
		if (objInstance == null) objInstance = new DtoInfoFacEHR();
		return objInstance;
	}
}
