/*
 * Abstract contract for one DTO type's creator, which DtoCreatorFacCl hands out by index or by
 * name.
 */
package com.melvitro.cldto.base.creator;

import com.melvitro.cldto.base.ClientDtoBase;

/**
 * Creates the client DTOs of one type and caches at most one of them.
 */
public abstract class BaseDtoCreatorCl
{
	/**
	 * Protected, so that subclasses can keep the single cached DTO here.
	 */
	protected ClientDtoBase dto;

	/** Replaces the cached DTO by a new one and returns it. */
	public abstract ClientDtoBase setNewDto();

	/** A new DTO; the cache is left alone. */
	public abstract ClientDtoBase getNewDto();

	/** The cached DTO, created on first use. */
	public abstract ClientDtoBase getDto();

	/** The cached DTO or null. */
	public abstract ClientDtoBase getCachedDto();

	public abstract void setDto(ClientDtoBase dto);
}
