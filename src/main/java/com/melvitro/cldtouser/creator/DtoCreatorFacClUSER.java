/*
 * Client DTO factory of the USER group: it names the group, reports version 1 and holds an empty
 * creator array. The constructor fills the array through initDtoHolders before it sets the name
 * and group number, and getNewDtoCreatorFacCl does the same for a fresh object. No lookup finds a
 * creator.
 */
package com.melvitro.cldtouser.creator;

import com.melvitro.cldto.base.creator.BaseDtoCreatorCl;
import com.melvitro.cldto.base.creator.DtoCreatorFacCl;

/**
 * The client DTO factory of the USER group. Its DTOs are made directly; it holds no creators.
 */
public class DtoCreatorFacClUSER extends DtoCreatorFacCl
{
	/**
	 * Set only by initDtoHolders, so a subclass that overrides that method decides what the
	 * lookups see.
	 */
	private BaseDtoCreatorCl[] dtoCreators = null;

	public DtoCreatorFacClUSER()
	{
		initDtoHolders();
		this.dtoGroupName = "USER";
		this.dtoGroup = 3;
	}

	@Override
	public int getDtoGroupVersion()
	{
		return 1;
	}

	@Override
	public void initDtoHolders()
	{
		this.dtoCreators = new BaseDtoCreatorCl[0];
	}

	@Override
	public DtoCreatorFacCl getNewDtoCreatorFacCl()
	{
		return new DtoCreatorFacClUSER();
	}

	@Override
	public BaseDtoCreatorCl getDtoCreatorCl(int dtoDictIndex)
	{
		// The array is empty, so any index throws ArrayIndexOutOfBoundsException.
		return this.dtoCreators[dtoDictIndex];
	}

	@Override
	public BaseDtoCreatorCl getDtoCreatorCl(String dtoName)
	{
		// Returns null for every name, matching the empty creator array.
		return null;
	}

	@Override
	public BaseDtoCreatorCl[] getDtoCreatorsCl()
	{
		return this.dtoCreators;
	}
}
