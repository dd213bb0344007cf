/*
 * Plain holder filled through setters by whoever builds the audit. Nothing is checked, so each
 * field stays null or 0 until it is set. The UID lists are stored as the references passed in.
 */
package com.melvitro.archive.log;

import com.melvitro.log.audittrail.Patient;

import java.util.List;

/**
 * What an instances-stored audit reports: patient, accession number, number of instances, the SOP
 * class and SOP instance UIDs.
 */
public class AuditInstanceStoredInfo {

	private Patient pat;
	private String accessionNumber;
	private int numberOfInstances;
	private List<String> cUids;
	private List<String> sUids;

	public Patient getPat() {
		return pat;
	}

	public void setPat(Patient pat) {
		this.pat = pat;
	}

	public void setAccessionNumber(String accessionNumber) {
		this.accessionNumber = accessionNumber;
	}

	public void setNumberOfInstances(int numberOfInstances) {
		this.numberOfInstances = numberOfInstances;
	}

	public List<String> getCUids() {
		return cUids;
	}

	public void setCUids(List<String> cUids) {
		this.cUids = cUids;
	}

	public void setSUids(List<String> sUids) {
		this.sUids = sUids;
	}
}
