/*
 * Adds no fields or methods to ClientDtoBase; only its class distinguishes it.
 */
package com.melvitro.cldtoarchive.sep;

import com.melvitro.cldto.base.ClientDtoBase;

/**
 * Client DTO of the Archive group, made by DtoCreatorFacClArchive.
 */
public class SepClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;

	public SepClientDto()
	{
	}
}
