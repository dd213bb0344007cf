/*
 * Gives typed access to the six slots of a patient. Only PK, ID and issuer can be read back here;
 * name, birth date and sex can only be set.
 */
package com.melvitro.dto.patient;

import com.melvitro.dto.base.DtoBase;

/**
 * One patient of the archive: its ID in the issuer's domain, name (HL7 XPN), birth date and sex (a
 * row of table patient, archive/archive.sql).
 */
public class PatientDto extends DtoBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Indexes 0 to 5 with no gaps, shared with PatientDtoHandle.
	 */
	public static final int PK = 0, PAT_ID = 1, PAT_ID_ISSUER = 2, PAT_NAME = 3, PAT_BIRTHDATE = 4, PAT_SEX = 5;

	public PatientDto() {
		super(6);
	}

	public Long getPk() {
		return (Long) getValue(PK);
	}

	public String getPatId() {
		return (String) getValue(PAT_ID);
	}

	public void setPatId(String v) {
		setValue(PAT_ID, v);
	}

	public String getPatIdIssuer() {
		return (String) getValue(PAT_ID_ISSUER);
	}

	public void setPatIdIssuer(String v) {
		setValue(PAT_ID_ISSUER, v);
	}

	public void setPatName(String v) {
		setValue(PAT_NAME, v);
	}

	/**
	 * The birth date is kept as text, and the handle declares it String rather than a date type.
	 */
	public void setPatBirthdate(String v) {
		setValue(PAT_BIRTHDATE, v);
	}

	public void setPatSex(String v) {
		setValue(PAT_SEX, v);
	}
}
