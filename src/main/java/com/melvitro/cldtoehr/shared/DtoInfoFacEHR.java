/*
 * Maps the two EHR DTO classes to the type numbers 15 and 16 and to their DtoInfo descriptions,
 * held in one shared instance. getDtoInfo and getDtoType are inverse lookups over that fixed pair.
 */
package com.melvitro.cldtoehr.shared;

import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * The DTO descriptions of the EHR group; created once. Type 15 is the EHR patient DTO, 16 its
 * patient id.
 */
public class DtoInfoFacEHR
{
	private static DtoInfoFacEHR objInstance;

	private final DtoInfo objPatientInfo = new DtoInfo(EhrPatientClientDto.class);

	private final DtoInfo objPIDInfo = new DtoInfo(EhrPIDClientDto.class);

	private DtoInfoFacEHR()
	{
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized DtoInfoFacEHR getInstance()
	{
		if (objInstance == null) objInstance = new DtoInfoFacEHR();
		return objInstance;
	}

	/**
	 * The description of the DTO type, or null for a type this group does not describe.
	 */
	public DtoInfo getDtoInfo(int intDtoType)
	{
		return intDtoType == 15 ? objPatientInfo : intDtoType == 16 ? objPIDInfo : null;
	}

	/**
	 * The type index of the DTO class, or -1.
	 */
	public int getDtoType(Class<?> objDtoClass)
	{
		// Compares exact classes, so a subclass of either DTO gets -1.
		return objDtoClass == EhrPatientClientDto.class ? 15 : objDtoClass == EhrPIDClientDto.class ? 16 : -1;
	}
}
