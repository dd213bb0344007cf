/*
 * Declares nothing of its own beyond a serialization version; all state lives in ClientDtoBase.
 */
package com.melvitro.cldtoarchive.rp;

import com.melvitro.cldto.base.ClientDtoBase;

/**
 * Client DTO of the Archive group, made by DtoCreatorFacClArchive.
 */
public class RpRefStudySeqClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;

	public RpRefStudySeqClientDto()
	{
	}
}
