package com.melvitro.cldtouser.creator;

import com.melvitro.cldto.base.creator.DtoCreatorFacCl;

/**
 * The client DTO factory of the USER group.
 */
public class DtoCreatorFacClUSER extends DtoCreatorFacCl
{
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
	}

	@Override
	public DtoCreatorFacCl getNewDtoCreatorFacCl()
	{
		return new DtoCreatorFacClUSER();
	}
}
