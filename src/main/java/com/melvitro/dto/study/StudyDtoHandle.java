/*
 * Defines the five study fields in a static array indexed by the StudyDto constants and names
 * table study and the DTO class.
 */
package com.melvitro.dto.study;

import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.dto.base.DtoHandle;

/**
 * Stores StudyDtos in table study (archive/archive.sql).
 */
public class StudyDtoHandle extends DtoHandle {

	/**
	 * Its length of 5 equals the slot count of StudyDto.
	 */
	private static final DTOFieldDef[] FIELDS = new DTOFieldDef[5];

	static {
		FIELDS[StudyDto.PK] = new DTOFieldDef("pk", "pk", Long.class);
		// Declared Long, matching the type of the patient PK.
		FIELDS[StudyDto.PATIENT_FK] = new DTOFieldDef("patientFk", "patient_fk", Long.class);
		FIELDS[StudyDto.STUDY_IUID] = new DTOFieldDef("studyIuid", "study_iuid", String.class);
		FIELDS[StudyDto.ACCESSION_NO] = new DTOFieldDef("accessionNo", "accession_no", String.class);
		FIELDS[StudyDto.STUDY_DESC] = new DTOFieldDef("studyDesc", "study_desc", String.class);
	}

	public String getDbtable() {
		return "study";
	}

	public DTOFieldDef[] getFieldDefs() {
		return FIELDS;
	}

	public Class getDtoClass() {
		return StudyDto.class;
	}
}
