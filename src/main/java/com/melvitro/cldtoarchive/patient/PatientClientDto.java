/*
 * Declares nothing of its own beyond a serialization version; all state lives in ClientDtoBase.
 */
package com.melvitro.cldtoarchive.patient;

import com.melvitro.cldto.base.ClientDtoBase;

/**
 * Client DTO of the Archive group, made by DtoCreatorFacClArchive.
 */
public class PatientClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;

	public PatientClientDto()
	{
	}
}
