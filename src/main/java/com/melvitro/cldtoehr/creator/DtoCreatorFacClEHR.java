/*
 * Sets up a factory whose constructor fills a 16-slot creator array and a name map that both point
 * at one creator, so a lookup by index 15 or by name "EhrPatientDto" returns the same object. That
 * creator hands out EhrPatientClientDto objects, either fresh on each call or kept in its dto
 * field, which getDto fills lazily.
 */
package com.melvitro.cldtoehr.creator;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.creator.BaseDtoCreatorCl;
import com.melvitro.cldto.base.creator.DtoCreatorFacCl;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.HashMap;

/**
 * The client DTO factory of the EHR group. Slot 15 is the EHR patient DTO.
 */
public class DtoCreatorFacClEHR extends DtoCreatorFacCl
{
	private BaseDtoCreatorCl[] dtoCreators = null;
	private HashMap<String, BaseDtoCreatorCl> dtoCreatorsMap = null;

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
		// Only index 15 is filled: indexes 0 to 14 give null, and 16 or more throws
		// ArrayIndexOutOfBoundsException in getDtoCreatorCl(int).
		this.dtoCreators = new BaseDtoCreatorCl[16];
		this.dtoCreatorsMap = new HashMap<String, BaseDtoCreatorCl>();
		dtoCreators[15] = new DtoCreatorClEhrPatientDto();
		dtoCreatorsMap.put("EhrPatientDto", dtoCreators[15]);
	}

	@Override
	public DtoCreatorFacCl getNewDtoCreatorFacCl()
	{
		// Each call builds a factory with its own creators, so cached DTOs are not shared between
		// factories.
		return new DtoCreatorFacClEHR();
	}

	@Override
	public BaseDtoCreatorCl getDtoCreatorCl(int dtoDictIndex)
	{
		return this.dtoCreators[dtoDictIndex];
	}

	@Override
	public BaseDtoCreatorCl getDtoCreatorCl(String dtoName)
	{
		return this.dtoCreatorsMap.get(dtoName);
	}

	@Override
	public BaseDtoCreatorCl[] getDtoCreatorsCl()
	{
		return this.dtoCreators;
	}

	class DtoCreatorClEhrPatientDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new EhrPatientClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new EhrPatientClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			// Creates and keeps the DTO on first use; getCachedDto, by contrast, never creates
			// one.
			if (this.dto == null) this.dto = new EhrPatientClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getCachedDto()
		{
			return this.dto;
		}

		@Override
		public void setDto(ClientDtoBase dto)
		{
			this.dto = dto;
		}
	}
}
