/*
 * Adds no fields or methods to ClientDtoBase, so only its class tells these instances apart.
 */
package com.melvitro.cldtoarchive.sps;

import com.melvitro.cldto.base.ClientDtoBase;

/**
 * Client DTO of the Archive group, made by DtoCreatorFacClArchive.
 */
public class SpsProtClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;

	public SpsProtClientDto()
	{
	}
}
