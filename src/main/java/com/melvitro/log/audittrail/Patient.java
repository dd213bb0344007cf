/*
 * Immutable holder for a patient's id, name and study UIDs from an audit record, of which only the
 * id is exposed.
 */
package com.melvitro.log.audittrail;

/**
 * A patient named in an audit record, with the studies of the record.
 */
public class Patient {

	private final String patientID;
	private final String patientName;
	/**
	 * The array is stored as given, not copied.
	 */
	private final String[] studyInstanceUIDs;

	public Patient(String patientID, String patientName, String[] studyInstanceUIDs) {
		this.patientID = patientID;
		this.patientName = patientName;
		this.studyInstanceUIDs = studyInstanceUIDs;
	}

	public String getPatientID() {
		return patientID;
	}
}
