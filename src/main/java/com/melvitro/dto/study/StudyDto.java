/*
 * Gives typed access to the five slots of a study. PK and accession number can be read back; the
 * patient link, instance UID and description can only be set.
 */
package com.melvitro.dto.study;

import com.melvitro.dto.base.DtoBase;

/**
 * One study of a patient of the archive: its instance UID, accession number and description (a row
 * of table study, archive/archive.sql).
 */
public class StudyDto extends DtoBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Indexes 0 to 4 with no gaps, shared with StudyDtoHandle.
	 */
	public static final int PK = 0, PATIENT_FK = 1, STUDY_IUID = 2, ACCESSION_NO = 3, STUDY_DESC = 4;

	public StudyDto() {
		super(5);
	}

	public Long getPk() {
		return (Long) getValue(PK);
	}

	/**
	 * Takes a Long, the same type PatientDto.getPk returns.
	 */
	public void setPatientFk(Long v) {
		setValue(PATIENT_FK, v);
	}

	public void setStudyIuid(String v) {
		setValue(STUDY_IUID, v);
	}

	public String getAccessionNo() {
		return (String) getValue(ACCESSION_NO);
	}

	public void setAccessionNo(String v) {
		setValue(ACCESSION_NO, v);
	}

	public void setStudyDesc(String v) {
		setValue(STUDY_DESC, v);
	}
}
