/*
 * Maps every archive DTO type to a creator object that can build a fresh client DTO or hand out
 * one cached instance of it. initDtoHolders fills a 49-slot array and a name-keyed HashMap with
 * the same creator objects, so a creator found by number and the one found by name are one object
 * and share one cached DTO. Each nested creator class is bound to one concrete DTO class and keeps
 * its cache in the inherited dto field. getDto fills that field lazily, and setNewDto or setDto
 * replace it. getNewDtoCreatorFacCl yields an independent factory with its own creators and
 * caches.
 */
package com.melvitro.cldtoarchive.creator;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.creator.BaseDtoCreatorCl;
import com.melvitro.cldto.base.creator.DtoCreatorFacCl;
import com.melvitro.cldtoarchive.equipment.EquipmentClientDto;
import com.melvitro.cldtoarchive.filelocation.FileLocationClientDto;
import com.melvitro.cldtoarchive.forward.ForwardClientDto;
import com.melvitro.cldtoarchive.instance.ConceptNameCodeSeqClientDto;
import com.melvitro.cldtoarchive.instance.ContentTemplateSeqClientDto;
import com.melvitro.cldtoarchive.instance.DcmHeaderClientDto;
import com.melvitro.cldtoarchive.instance.InstReferencedImageSeqClientDto;
import com.melvitro.cldtoarchive.instance.InstReferencedSeriesSeqClientDto;
import com.melvitro.cldtoarchive.instance.InstanceClientDto;
import com.melvitro.cldtoarchive.instance.RefRequestSeqClientDto;
import com.melvitro.cldtoarchive.instance.RequestProcCodeSeqClientDto;
import com.melvitro.cldtoarchive.instance.VerifyObserverSeqClientDto;
import com.melvitro.cldtoarchive.instance.VerifyingObserverIdentCodeSeqClientDto;
import com.melvitro.cldtoarchive.isr.IsrClientDto;
import com.melvitro.cldtoarchive.isr.IsrPhysicianClientDto;
import com.melvitro.cldtoarchive.patient.InsurancePlanClientDto;
import com.melvitro.cldtoarchive.patient.LanguageClientDto;
import com.melvitro.cldtoarchive.patient.PatientClientDto;
import com.melvitro.cldtoarchive.patient.PatientDmgClientDto;
import com.melvitro.cldtoarchive.pps.PpsClientDto;
import com.melvitro.cldtoarchive.pps.PpsCodeClientDto;
import com.melvitro.cldtoarchive.rp.RpClientDto;
import com.melvitro.cldtoarchive.rp.RpCodeClientDto;
import com.melvitro.cldtoarchive.rp.RpPhysicianClientDto;
import com.melvitro.cldtoarchive.rp.RpRefStudySeqClientDto;
import com.melvitro.cldtoarchive.sep.SepClientDto;
import com.melvitro.cldtoarchive.series.PerformedProcedureStepSeqClientDto;
import com.melvitro.cldtoarchive.series.RequestAttributeSpsClientDto;
import com.melvitro.cldtoarchive.series.SeriesClientDto;
import com.melvitro.cldtoarchive.series.SeriesPerformedProtClientDto;
import com.melvitro.cldtoarchive.series.SeriesPhysicianClientDto;
import com.melvitro.cldtoarchive.series.SeriesRequestAttributeClientDto;
import com.melvitro.cldtoarchive.sps.SpsClientDto;
import com.melvitro.cldtoarchive.sps.SpsPhysicianClientDto;
import com.melvitro.cldtoarchive.sps.SpsProtClientDto;
import com.melvitro.cldtoarchive.study.ReferencedPatientSeqClientDto;
import com.melvitro.cldtoarchive.study.ReferencedStudySeqClientDto;
import com.melvitro.cldtoarchive.study.StudyAdmittingDiagClientDto;
import com.melvitro.cldtoarchive.study.StudyClientDto;
import com.melvitro.cldtoarchive.study.StudyMandantClientDto;
import com.melvitro.cldtoarchive.study.StudyPhysicianClientDto;
import com.melvitro.cldtoarchive.study.StudyProcClientDto;
import com.melvitro.cldtoarchive.study.StudyReqProcClientDto;
import com.melvitro.cldtoarchive.sysreport.SysReportClientDto;
import com.melvitro.cldtoarchive.system.SystemClientDto;
import com.melvitro.cldtoarchive.visit.VisitClientDto;
import com.melvitro.cldtoarchive.visit.VisitCodeClientDto;
import com.melvitro.cldtoarchive.visit.VisitInstitutionClientDto;
import com.melvitro.cldtoarchive.visit.VisitPhysicianClientDto;

import java.util.HashMap;

/**
 * Factory class, which can return a new or cached DtoCreatorCl object for a Dto
 */
public class DtoCreatorFacClArchive extends DtoCreatorFacCl
{
	/**
	 * Indexed by DTO dictionary number 0 to 48. initDtoHolders fills every slot, and
	 * getDtoCreatorsCl hands this very array out.
	 */
	private BaseDtoCreatorCl[] dtoCreators = null;
	/**
	 * Raw HashMap from a DTO name such as "SeriesDto" to the same creator object stored in
	 * dtoCreators. Its values are untyped, so getDtoCreatorCl(String) has to cast them.
	 */
	private HashMap dtoCreatorsMap = null;

	/**
	 * Builds the creator tables first, then tags the factory with the inherited group name and
	 * group number 1.
	 */
	public DtoCreatorFacClArchive()
	{
		// This runs after this class's field initializers, so the "= null" initializers of
		// dtoCreators and dtoCreatorsMap cannot wipe out the tables built here. If a superclass
		// constructor also invoked this overridden method, its result would be reset by those
		// initializers and rebuilt by this call.
		initDtoHolders();
		this.dtoGroupName = "Archive";
		this.dtoGroup = 1;
	}

	/**
	 * Returns a fixed group version number. Every instance returns the same value, and it does not
	 * depend on the tables.
	 */
	@Override
	public int getDtoGroupVersion()
	{
		return 506;
	}

	/**
	 * Creates both tables from scratch, so a second call discards every creator along with its
	 * cached DTO. Array or map references handed out earlier keep pointing at the old objects.
	 */
	@Override
	public void initDtoHolders()
	{
		// The size is the highest slot used, 48, plus one. Adding a creator means growing this
		// size and picking an unused index.
		this.dtoCreators = new BaseDtoCreatorCl[49];
		this.dtoCreatorsMap = new HashMap();

		// Each pair stores a new creator at a fixed slot and registers that same object under its
		// name. For example, slot 10 and key "StudyReqProcDto" both yield the
		// StudyReqProcClientDto creator. Slots are written in no numeric order, but each slot from
		// 0 to 48 is assigned exactly once, so none stays null.
		dtoCreators[10] = new DtoCreatorClStudyReqProcDto();
		dtoCreatorsMap.put("StudyReqProcDto", dtoCreators[10]);
		dtoCreators[18] = new DtoCreatorClFileLocationDto();
		dtoCreatorsMap.put("FileLocationDto", dtoCreators[18]);
		dtoCreators[36] = new DtoCreatorClRpRefStudySeqDto();
		dtoCreatorsMap.put("RpRefStudySeqDto", dtoCreators[36]);
		dtoCreators[39] = new DtoCreatorClSpsPhysicianDto();
		dtoCreatorsMap.put("SpsPhysicianDto", dtoCreators[39]);
		dtoCreators[1] = new DtoCreatorClPatientDmgDto();
		dtoCreatorsMap.put("PatientDmgDto", dtoCreators[1]);
		dtoCreators[37] = new DtoCreatorClRpPhysicianDto();
		dtoCreatorsMap.put("RpPhysicianDto", dtoCreators[37]);
		dtoCreators[17] = new DtoCreatorClEquipmentDto();
		dtoCreatorsMap.put("EquipmentDto", dtoCreators[17]);
		dtoCreators[16] = new DtoCreatorClSeriesPhysicianDto();
		dtoCreatorsMap.put("SeriesPhysicianDto", dtoCreators[16]);
		dtoCreators[22] = new DtoCreatorClInstReferencedImageSeqDto();
		dtoCreatorsMap.put("InstReferencedImageSeqDto", dtoCreators[22]);
		dtoCreators[3] = new DtoCreatorClLanguageDto();
		dtoCreatorsMap.put("LanguageDto", dtoCreators[3]);
		dtoCreators[2] = new DtoCreatorClInsurancePlanDto();
		dtoCreatorsMap.put("InsurancePlanDto", dtoCreators[2]);
		dtoCreators[34] = new DtoCreatorClRpDto();
		dtoCreatorsMap.put("RpDto", dtoCreators[34]);
		dtoCreators[27] = new DtoCreatorClSepDto();
		dtoCreatorsMap.put("SepDto", dtoCreators[27]);
		dtoCreators[44] = new DtoCreatorClDcmHeaderDto();
		dtoCreatorsMap.put("DcmHeaderDto", dtoCreators[44]);
		dtoCreators[26] = new DtoCreatorClRefRequestSeqDto();
		dtoCreatorsMap.put("RefRequestSeqDto", dtoCreators[26]);
		dtoCreators[13] = new DtoCreatorClRequestAttributeSpsDto();
		dtoCreatorsMap.put("RequestAttributeSpsDto", dtoCreators[13]);
		dtoCreators[48] = new DtoCreatorClContentTemplateSeqDto();
		dtoCreatorsMap.put("ContentTemplateSeqDto", dtoCreators[48]);
		dtoCreators[6] = new DtoCreatorClReferencedStudySeqDto();
		dtoCreatorsMap.put("ReferencedStudySeqDto", dtoCreators[6]);
		dtoCreators[47] = new DtoCreatorClSystemDto();
		dtoCreatorsMap.put("SystemDto", dtoCreators[47]);
		dtoCreators[11] = new DtoCreatorClSeriesDto();
		dtoCreatorsMap.put("SeriesDto", dtoCreators[11]);
		dtoCreators[40] = new DtoCreatorClSpsProtDto();
		dtoCreatorsMap.put("SpsProtDto", dtoCreators[40]);
		dtoCreators[5] = new DtoCreatorClReferencedPatientSeqDto();
		dtoCreatorsMap.put("ReferencedPatientSeqDto", dtoCreators[5]);
		dtoCreators[41] = new DtoCreatorClPpsCodeDto();
		dtoCreatorsMap.put("PpsCodeDto", dtoCreators[41]);
		dtoCreators[35] = new DtoCreatorClRpCodeDto();
		dtoCreatorsMap.put("RpCodeDto", dtoCreators[35]);
		dtoCreators[4] = new DtoCreatorClStudyDto();
		dtoCreatorsMap.put("StudyDto", dtoCreators[4]);
		dtoCreators[14] = new DtoCreatorClSeriesPerformedProtDto();
		dtoCreatorsMap.put("SeriesPerformedProtDto", dtoCreators[14]);
		dtoCreators[43] = new DtoCreatorClStudyMandantDto();
		dtoCreatorsMap.put("StudyMandantDto", dtoCreators[43]);
		dtoCreators[21] = new DtoCreatorClInstReferencedSeriesSeqDto();
		dtoCreatorsMap.put("InstReferencedSeriesSeqDto", dtoCreators[21]);
		dtoCreators[32] = new DtoCreatorClIsrDto();
		dtoCreatorsMap.put("IsrDto", dtoCreators[32]);
		dtoCreators[12] = new DtoCreatorClPerformedProcedureStepSeqDto();
		dtoCreatorsMap.put("PerformedProcedureStepSeqDto", dtoCreators[12]);
		// Slot 0 holds the patient creator, so getDtoCreatorCl(0) and
		// getDtoCreatorCl("PatientDto") return this one object.
		dtoCreators[0] = new DtoCreatorClPatientDto();
		dtoCreatorsMap.put("PatientDto", dtoCreators[0]);
		dtoCreators[46] = new DtoCreatorClSysReportDto();
		dtoCreatorsMap.put("SysReportDto", dtoCreators[46]);
		dtoCreators[24] = new DtoCreatorClVerifyingObserverIdentCodeSeqDto();
		dtoCreatorsMap.put("VerifyingObserverIdentCodeSeqDto", dtoCreators[24]);
		dtoCreators[33] = new DtoCreatorClIsrPhysicianDto();
		dtoCreatorsMap.put("IsrPhysicianDto", dtoCreators[33]);
		dtoCreators[25] = new DtoCreatorClVerifyObserverSeqDto();
		dtoCreatorsMap.put("VerifyObserverSeqDto", dtoCreators[25]);
		dtoCreators[8] = new DtoCreatorClStudyPhysicianDto();
		dtoCreatorsMap.put("StudyPhysicianDto", dtoCreators[8]);
		dtoCreators[7] = new DtoCreatorClStudyAdmittingDiagDto();
		dtoCreatorsMap.put("StudyAdmittingDiagDto", dtoCreators[7]);
		dtoCreators[20] = new DtoCreatorClConceptNameCodeSeqDto();
		dtoCreatorsMap.put("ConceptNameCodeSeqDto", dtoCreators[20]);
		dtoCreators[30] = new DtoCreatorClVisitInstitutionDto();
		dtoCreatorsMap.put("VisitInstitutionDto", dtoCreators[30]);
		dtoCreators[31] = new DtoCreatorClVisitPhysicianDto();
		dtoCreatorsMap.put("VisitPhysicianDto", dtoCreators[31]);
		dtoCreators[38] = new DtoCreatorClSpsDto();
		dtoCreatorsMap.put("SpsDto", dtoCreators[38]);
		dtoCreators[28] = new DtoCreatorClVisitCodeDto();
		dtoCreatorsMap.put("VisitCodeDto", dtoCreators[28]);
		dtoCreators[42] = new DtoCreatorClPpsDto();
		dtoCreatorsMap.put("PpsDto", dtoCreators[42]);
		dtoCreators[23] = new DtoCreatorClRequestProcCodeSeqDto();
		dtoCreatorsMap.put("RequestProcCodeSeqDto", dtoCreators[23]);
		dtoCreators[19] = new DtoCreatorClInstanceDto();
		dtoCreatorsMap.put("InstanceDto", dtoCreators[19]);
		dtoCreators[15] = new DtoCreatorClSeriesRequestAttributeDto();
		dtoCreatorsMap.put("SeriesRequestAttributeDto", dtoCreators[15]);
		dtoCreators[9] = new DtoCreatorClStudyProcDto();
		dtoCreatorsMap.put("StudyProcDto", dtoCreators[9]);
		dtoCreators[29] = new DtoCreatorClVisitDto();
		dtoCreatorsMap.put("VisitDto", dtoCreators[29]);
		// Renumbering any slot changes what getDtoCreatorCl returns for that number, while the
		// name lookup for the same creator would still work.
		dtoCreators[45] = new DtoCreatorClForwardDto();
		dtoCreatorsMap.put("ForwardDto", dtoCreators[45]);
	}

	/**
	 * Returns a fresh factory whose constructor builds new creators, so DTOs cached through it are
	 * not shared with this factory.
	 */
	@Override
	public DtoCreatorFacCl getNewDtoCreatorFacCl()
	{
		return new DtoCreatorFacClArchive();
	}


	/**
	 * Plain array access. An index outside 0 to 48, including a negative one, throws
	 * ArrayIndexOutOfBoundsException instead of returning null.
	 */
	@Override
	public BaseDtoCreatorCl getDtoCreatorCl(int dtoDictIndex)
	{
		return this.dtoCreators[dtoDictIndex];
	}


	/**
	 * An unknown name, or null, yields null, because no null key is ever stored. Keys are DTO
	 * names without "Client": "VisitDto" gives the VisitClientDto creator.
	 */
	@Override
	public BaseDtoCreatorCl getDtoCreatorCl(String dtoName)
	{
		return (BaseDtoCreatorCl) this.dtoCreatorsMap.get(dtoName);
	}

	/**
	 * Returns the internal array itself, so a caller that overwrites a slot changes what
	 * getDtoCreatorCl(int) returns without touching the name map.
	 */
	@Override
	public BaseDtoCreatorCl[] getDtoCreatorsCl()
	{
		return dtoCreators;
	}

	/**
	 * Returns the internal raw map. Changes made through it affect getDtoCreatorCl(String) but not
	 * the array.
	 */
	public HashMap getDtoCreatorsMapCl()
	{
		return dtoCreatorsMap;
	}



	/**
	 * Creator for StudyReqProcClientDto at slot 10. Like every nested creator here, it is a
	 * non-static inner class holding a reference to its factory, and it keeps its cached DTO in
	 * the dto field inherited from BaseDtoCreatorCl.
	 */
	class DtoCreatorClStudyReqProcDto extends BaseDtoCreatorCl
	{
		/**
		 * Replaces the cache with a brand-new DTO and returns it. Whatever this creator cached
		 * before is dropped from it.
		 */
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new StudyReqProcClientDto();
			return this.dto;
		}

		/**
		 * Builds an independent DTO and leaves the cache untouched, so repeated calls give
		 * distinct objects.
		 */
		@Override
		public ClientDtoBase getNewDto()
		{
			return new StudyReqProcClientDto();
		}

		/**
		 * Lazy cache. The first call, or any call after setDto(null), creates the DTO. Later calls
		 * return that same object until setNewDto or setDto replaces it.
		 */
		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new StudyReqProcClientDto();
			}
			return this.dto;
		}

		/**
		 * Unlike getDto, this never creates anything. It returns null before the first getDto,
		 * setNewDto or non-null setDto.
		 */
		@Override
		public ClientDtoBase getCachedDto()
		{
			return this.dto;
		}

		/**
		 * Stores whatever ClientDtoBase it is given, with no type check. After a different subtype
		 * is set, getDto returns that object instead of a StudyReqProcClientDto.
		 */
		@Override
		public void setDto(ClientDtoBase dto)
		{
			this.dto = dto;
		}
	}

	/**
	 * Creator for FileLocationClientDto, stored at slot 18 and under "FileLocationDto".
	 */
	class DtoCreatorClFileLocationDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new FileLocationClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new FileLocationClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			// Example: two getDto() calls return one FileLocationClientDto. A setNewDto() between
			// them makes the second call return the newer object.
			if (this.dto == null)
			{
				this.dto = new FileLocationClientDto();
			}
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

	/**
	 * Creator for RpRefStudySeqClientDto, reached through slot 36 or the key "RpRefStudySeqDto".
	 */
	class DtoCreatorClRpRefStudySeqDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new RpRefStudySeqClientDto();
			return this.dto;
		}

		/**
		 * A DTO from getNewDto is never seen by getDto or getCachedDto unless it is passed to
		 * setDto.
		 */
		@Override
		public ClientDtoBase getNewDto()
		{
			return new RpRefStudySeqClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new RpRefStudySeqClientDto();
			}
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

	/**
	 * Creator for SpsPhysicianClientDto at slot 39, key "SpsPhysicianDto". Its cache is separate
	 * from that of every other creator.
	 */
	class DtoCreatorClSpsPhysicianDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new SpsPhysicianClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new SpsPhysicianClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new SpsPhysicianClientDto();
			}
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

	/**
	 * Creator for PatientDmgClientDto at slot 1, key "PatientDmgDto".
	 */
	class DtoCreatorClPatientDmgDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new PatientDmgClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new PatientDmgClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new PatientDmgClientDto();
			}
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

	/**
	 * Creator for RpPhysicianClientDto at slot 37, key "RpPhysicianDto".
	 */
	class DtoCreatorClRpPhysicianDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new RpPhysicianClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new RpPhysicianClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new RpPhysicianClientDto();
			}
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

	/**
	 * Creator for EquipmentClientDto at slot 17, key "EquipmentDto". Looking it up by number or by
	 * name reaches this same cache.
	 */
	class DtoCreatorClEquipmentDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new EquipmentClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new EquipmentClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new EquipmentClientDto();
			}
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

	/**
	 * Creator for SeriesPhysicianClientDto at slot 16, key "SeriesPhysicianDto".
	 */
	class DtoCreatorClSeriesPhysicianDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new SeriesPhysicianClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new SeriesPhysicianClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new SeriesPhysicianClientDto();
			}
			return this.dto;
		}

		@Override
		public ClientDtoBase getCachedDto()
		{
			return this.dto;
		}

		/**
		 * Passing null clears the cache, so the next getDto builds a new SeriesPhysicianClientDto.
		 */
		@Override
		public void setDto(ClientDtoBase dto)
		{
			this.dto = dto;
		}
	}

	/**
	 * Creator for InstReferencedImageSeqClientDto at slot 22, key "InstReferencedImageSeqDto".
	 */
	class DtoCreatorClInstReferencedImageSeqDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new InstReferencedImageSeqClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new InstReferencedImageSeqClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new InstReferencedImageSeqClientDto();
			}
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

	/**
	 * Creator for LanguageClientDto at slot 3, key "LanguageDto".
	 */
	class DtoCreatorClLanguageDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new LanguageClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new LanguageClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new LanguageClientDto();
			}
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

	/**
	 * Creator for InsurancePlanClientDto at slot 2, key "InsurancePlanDto".
	 */
	class DtoCreatorClInsurancePlanDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new InsurancePlanClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new InsurancePlanClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new InsurancePlanClientDto();
			}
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

	/**
	 * Creator for RpClientDto at slot 34, key "RpDto". Factories from getNewDtoCreatorFacCl each
	 * hold their own instance of this class and its cache.
	 */
	class DtoCreatorClRpDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new RpClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new RpClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new RpClientDto();
			}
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

	/**
	 * Creator for SepClientDto at slot 27, key "SepDto".
	 */
	class DtoCreatorClSepDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new SepClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new SepClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new SepClientDto();
			}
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

	/**
	 * Creator for DcmHeaderClientDto at slot 44, key "DcmHeaderDto".
	 */
	class DtoCreatorClDcmHeaderDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new DcmHeaderClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new DcmHeaderClientDto();
		}

		/**
		 * Whoever calls this shares the returned object with every later getDto caller on this
		 * creator, so changes made to it are visible to them all.
		 */
		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new DcmHeaderClientDto();
			}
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

	/**
	 * Creator for RefRequestSeqClientDto at slot 26, key "RefRequestSeqDto".
	 */
	class DtoCreatorClRefRequestSeqDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new RefRequestSeqClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new RefRequestSeqClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new RefRequestSeqClientDto();
			}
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

	/**
	 * Creator for RequestAttributeSpsClientDto at slot 13, key "RequestAttributeSpsDto".
	 */
	class DtoCreatorClRequestAttributeSpsDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new RequestAttributeSpsClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new RequestAttributeSpsClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new RequestAttributeSpsClientDto();
			}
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

	/**
	 * Creator for ContentTemplateSeqClientDto at slot 48, the highest slot, which is why the array
	 * holds 49 entries.
	 */
	class DtoCreatorClContentTemplateSeqDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new ContentTemplateSeqClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new ContentTemplateSeqClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new ContentTemplateSeqClientDto();
			}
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

	/**
	 * Creator for ReferencedStudySeqClientDto at slot 6, key "ReferencedStudySeqDto".
	 */
	class DtoCreatorClReferencedStudySeqDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new ReferencedStudySeqClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new ReferencedStudySeqClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new ReferencedStudySeqClientDto();
			}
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

	/**
	 * Creator for SystemClientDto at slot 47, key "SystemDto".
	 */
	class DtoCreatorClSystemDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new SystemClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new SystemClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new SystemClientDto();
			}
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

	/**
	 * Creator for SeriesClientDto at slot 11, key "SeriesDto".
	 * getDtoCreatorCl("SeriesDto").getDto() yields this creator's cached series DTO.
	 */
	class DtoCreatorClSeriesDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new SeriesClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new SeriesClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new SeriesClientDto();
			}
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

	/**
	 * Creator for SpsProtClientDto at slot 40, key "SpsProtDto".
	 */
	class DtoCreatorClSpsProtDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new SpsProtClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new SpsProtClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new SpsProtClientDto();
			}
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

	/**
	 * Creator for ReferencedPatientSeqClientDto at slot 5, key "ReferencedPatientSeqDto".
	 */
	class DtoCreatorClReferencedPatientSeqDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new ReferencedPatientSeqClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new ReferencedPatientSeqClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new ReferencedPatientSeqClientDto();
			}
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

	/**
	 * Creator for PpsCodeClientDto at slot 41, key "PpsCodeDto".
	 */
	class DtoCreatorClPpsCodeDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new PpsCodeClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new PpsCodeClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new PpsCodeClientDto();
			}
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

	/**
	 * Creator for RpCodeClientDto at slot 35, key "RpCodeDto".
	 */
	class DtoCreatorClRpCodeDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new RpCodeClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new RpCodeClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new RpCodeClientDto();
			}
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

	/**
	 * Creator for StudyClientDto at slot 4, key "StudyDto".
	 */
	class DtoCreatorClStudyDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new StudyClientDto();
			return this.dto;
		}

		/**
		 * Suited to building several study DTOs at once, because none of them displaces the cached
		 * one.
		 */
		@Override
		public ClientDtoBase getNewDto()
		{
			return new StudyClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new StudyClientDto();
			}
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

	/**
	 * Creator for SeriesPerformedProtClientDto at slot 14, key "SeriesPerformedProtDto".
	 */
	class DtoCreatorClSeriesPerformedProtDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new SeriesPerformedProtClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new SeriesPerformedProtClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new SeriesPerformedProtClientDto();
			}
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

	/**
	 * Creator for StudyMandantClientDto at slot 43, key "StudyMandantDto".
	 */
	class DtoCreatorClStudyMandantDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new StudyMandantClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new StudyMandantClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new StudyMandantClientDto();
			}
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

	/**
	 * Creator for InstReferencedSeriesSeqClientDto at slot 21, key "InstReferencedSeriesSeqDto".
	 */
	class DtoCreatorClInstReferencedSeriesSeqDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new InstReferencedSeriesSeqClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new InstReferencedSeriesSeqClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new InstReferencedSeriesSeqClientDto();
			}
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

	/**
	 * Creator for IsrClientDto at slot 32, key "IsrDto".
	 */
	class DtoCreatorClIsrDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new IsrClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new IsrClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new IsrClientDto();
			}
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

	/**
	 * Creator for PerformedProcedureStepSeqClientDto at slot 12, key
	 * "PerformedProcedureStepSeqDto".
	 */
	class DtoCreatorClPerformedProcedureStepSeqDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new PerformedProcedureStepSeqClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new PerformedProcedureStepSeqClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new PerformedProcedureStepSeqClientDto();
			}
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

	/**
	 * Creator for PatientClientDto at slot 0, key "PatientDto". It is the first entry of the array
	 * returned by getDtoCreatorsCl.
	 */
	class DtoCreatorClPatientDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new PatientClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new PatientClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new PatientClientDto();
			}
			return this.dto;
		}

		/**
		 * Returns null until a patient DTO has been created or set here, so callers that need an
		 * object should use getDto.
		 */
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

	/**
	 * Creator for SysReportClientDto at slot 46, key "SysReportDto".
	 */
	class DtoCreatorClSysReportDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new SysReportClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new SysReportClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new SysReportClientDto();
			}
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

	/**
	 * Creator for VerifyingObserverIdentCodeSeqClientDto at slot 24, key
	 * "VerifyingObserverIdentCodeSeqDto".
	 */
	class DtoCreatorClVerifyingObserverIdentCodeSeqDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new VerifyingObserverIdentCodeSeqClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new VerifyingObserverIdentCodeSeqClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new VerifyingObserverIdentCodeSeqClientDto();
			}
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

	/**
	 * Creator for IsrPhysicianClientDto at slot 33, key "IsrPhysicianDto".
	 */
	class DtoCreatorClIsrPhysicianDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new IsrPhysicianClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new IsrPhysicianClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new IsrPhysicianClientDto();
			}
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

	/**
	 * Creator for VerifyObserverSeqClientDto at slot 25, key "VerifyObserverSeqDto".
	 */
	class DtoCreatorClVerifyObserverSeqDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new VerifyObserverSeqClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new VerifyObserverSeqClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new VerifyObserverSeqClientDto();
			}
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

	/**
	 * Creator for StudyPhysicianClientDto at slot 8, key "StudyPhysicianDto".
	 */
	class DtoCreatorClStudyPhysicianDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new StudyPhysicianClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new StudyPhysicianClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new StudyPhysicianClientDto();
			}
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

	/**
	 * Creator for StudyAdmittingDiagClientDto at slot 7, key "StudyAdmittingDiagDto".
	 */
	class DtoCreatorClStudyAdmittingDiagDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new StudyAdmittingDiagClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new StudyAdmittingDiagClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new StudyAdmittingDiagClientDto();
			}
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

	/**
	 * Creator for ConceptNameCodeSeqClientDto at slot 20, key "ConceptNameCodeSeqDto".
	 */
	class DtoCreatorClConceptNameCodeSeqDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new ConceptNameCodeSeqClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new ConceptNameCodeSeqClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new ConceptNameCodeSeqClientDto();
			}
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

	/**
	 * Creator for VisitInstitutionClientDto at slot 30, key "VisitInstitutionDto".
	 */
	class DtoCreatorClVisitInstitutionDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new VisitInstitutionClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new VisitInstitutionClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new VisitInstitutionClientDto();
			}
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

	/**
	 * Creator for VisitPhysicianClientDto at slot 31, key "VisitPhysicianDto".
	 */
	class DtoCreatorClVisitPhysicianDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new VisitPhysicianClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new VisitPhysicianClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new VisitPhysicianClientDto();
			}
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

	/**
	 * Creator for SpsClientDto at slot 38, key "SpsDto".
	 */
	class DtoCreatorClSpsDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new SpsClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new SpsClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new SpsClientDto();
			}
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

	/**
	 * Creator for VisitCodeClientDto at slot 28, key "VisitCodeDto".
	 */
	class DtoCreatorClVisitCodeDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new VisitCodeClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new VisitCodeClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new VisitCodeClientDto();
			}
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

	/**
	 * Creator for PpsClientDto at slot 42, key "PpsDto".
	 */
	class DtoCreatorClPpsDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new PpsClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new PpsClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new PpsClientDto();
			}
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

	/**
	 * Creator for RequestProcCodeSeqClientDto at slot 23, key "RequestProcCodeSeqDto".
	 */
	class DtoCreatorClRequestProcCodeSeqDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new RequestProcCodeSeqClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new RequestProcCodeSeqClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new RequestProcCodeSeqClientDto();
			}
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

	/**
	 * Creator for InstanceClientDto at slot 19, key "InstanceDto".
	 */
	class DtoCreatorClInstanceDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new InstanceClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new InstanceClientDto();
		}

		/**
		 * The null check is the only guard, so a cache emptied by setDto(null) is refilled here
		 * with a new InstanceClientDto.
		 */
		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new InstanceClientDto();
			}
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

	/**
	 * Creator for SeriesRequestAttributeClientDto at slot 15, key "SeriesRequestAttributeDto".
	 */
	class DtoCreatorClSeriesRequestAttributeDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new SeriesRequestAttributeClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new SeriesRequestAttributeClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new SeriesRequestAttributeClientDto();
			}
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

	/**
	 * Creator for StudyProcClientDto at slot 9, key "StudyProcDto".
	 */
	class DtoCreatorClStudyProcDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new StudyProcClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new StudyProcClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new StudyProcClientDto();
			}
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

	/**
	 * Creator for VisitClientDto at slot 29, key "VisitDto", the example used by the name lookup.
	 */
	class DtoCreatorClVisitDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new VisitClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new VisitClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new VisitClientDto();
			}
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

	/**
	 * Creator for ForwardClientDto at slot 45, key "ForwardDto", the last pair registered by
	 * initDtoHolders.
	 */
	class DtoCreatorClForwardDto extends BaseDtoCreatorCl
	{
		@Override
		public ClientDtoBase setNewDto()
		{
			this.dto = new ForwardClientDto();
			return this.dto;
		}

		@Override
		public ClientDtoBase getNewDto()
		{
			return new ForwardClientDto();
		}

		@Override
		public ClientDtoBase getDto()
		{
			if (this.dto == null)
			{
				this.dto = new ForwardClientDto();
			}
			return this.dto;
		}

		@Override
		public ClientDtoBase getCachedDto()
		{
			return this.dto;
		}

		/**
		 * Replacing the cached object here leaves the old ForwardClientDto unchanged. Only this
		 * creator stops returning it.
		 */
		@Override
		public void setDto(ClientDtoBase dto)
		{
			this.dto = dto;
		}
	}


}
