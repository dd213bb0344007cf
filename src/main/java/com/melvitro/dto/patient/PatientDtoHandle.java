/*
 * Defines the six patient fields in a static array indexed by the PatientDto constants and names
 * table patient and the DTO class.
 */
package com.melvitro.dto.patient;

import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.dto.base.DtoHandle;

/**
 * Stores PatientDtos in table patient (archive/archive.sql).
 */
public class PatientDtoHandle extends DtoHandle {

	private static final DTOFieldDef[] FIELDS = new DTOFieldDef[6];

	static {
		// Field 0, the Long primary key, is the auto order of fetches that set no order.
		FIELDS[PatientDto.PK] = new DTOFieldDef("pk", "pk", Long.class);
		FIELDS[PatientDto.PAT_ID] = new DTOFieldDef("patId", "pat_id", String.class);
		FIELDS[PatientDto.PAT_ID_ISSUER] = new DTOFieldDef("patIdIssuer", "pat_id_issuer", String.class);
		FIELDS[PatientDto.PAT_NAME] = new DTOFieldDef("patName", "pat_name", String.class);
		// Declared String, which matches the text setter in PatientDto.
		FIELDS[PatientDto.PAT_BIRTHDATE] = new DTOFieldDef("patBirthdate", "pat_birthdate", String.class);
		FIELDS[PatientDto.PAT_SEX] = new DTOFieldDef("patSex", "pat_sex", String.class);
	}

	public String getDbtable() {
		return "patient";
	}

	public DTOFieldDef[] getFieldDefs() {
		return FIELDS;
	}

	public Class getDtoClass() {
		return PatientDto.class;
	}
}
