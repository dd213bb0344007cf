/*
 * Abstract factory base; subclasses fill in the two group fields and supply the creators.
 */
package com.melvitro.cldto.base.creator;

/**
 * The client DTO factory of one DTO group (EHR, USER, Archive, ...): one creator per DTO type,
 * found by its dictionary index or by its DTO name.
 */
public abstract class DtoCreatorFacCl
{
	/**
	 * The group name is the key DtoGroupCreatorFacCl registers the factory under, so it must be
	 * set before registration.
	 */
	protected String dtoGroupName;
	protected int dtoGroup;

	public String getDtoGroupName() { return dtoGroupName; }
	public int getDtoGroup() { return dtoGroup; }

	public abstract int getDtoGroupVersion();

	public abstract void initDtoHolders();

	public abstract DtoCreatorFacCl getNewDtoCreatorFacCl();

	public abstract BaseDtoCreatorCl getDtoCreatorCl(int dtoDictIndex);

	public abstract BaseDtoCreatorCl getDtoCreatorCl(String dtoName);

	public abstract BaseDtoCreatorCl[] getDtoCreatorsCl();
}
