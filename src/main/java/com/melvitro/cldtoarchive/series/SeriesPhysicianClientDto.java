/*
 * Carries only what ClientDtoBase carries; the class itself is the one thing it adds to the group.
 */
package com.melvitro.cldtoarchive.series;

import com.melvitro.cldto.base.ClientDtoBase;

/**
 * Client DTO of the Archive group, made by DtoCreatorFacClArchive.
 */
public class SeriesPhysicianClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;

	public SeriesPhysicianClientDto()
	{
	}
}
