package com.melvitro.cldtoehr.creator;

import com.melvitro.cldto.base.creator.DtoCreatorFacCl;

/**
 * The client DTO factory of the EHR group.
 */
public class DtoCreatorFacClEHR extends DtoCreatorFacCl
{
	public DtoCreatorFacClEHR()
	{
		initDtoHolders();
		this.dtoGroupName = "EHR";
		this.dtoGroup = 2;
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
		return new DtoCreatorFacClEHR();
	}
}
