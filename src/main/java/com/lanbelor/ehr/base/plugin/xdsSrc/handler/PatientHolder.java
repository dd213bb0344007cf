package com.lanbelor.ehr.base.plugin.xdsSrc.handler;

import com.lanbelor.adapter.util.Hl7PatId;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Tmp holder class for all patient related data
 */
public class PatientHolder {

	/**
	 * The constructor sets only the patient and local id; xdsId stays null until setXdsID is
	 * called.
	 */
	private EhrPatientClientDto patient = null;
	private Hl7PatId xdsId = null;
	private Hl7PatId localId = null;

	/** Constructor */
	public PatientHolder(EhrPatientClientDto patient, Hl7PatId localId) {
		setPatient(patient);
		setLocalID(localId);
	}

	/** Set Patient */
	public void setPatient(EhrPatientClientDto patient) {
		this.patient = patient;
	}

	/** Get Patient */
	public EhrPatientClientDto getPatient() {
		return patient;
	}

	/** Set local id */
	public void setLocalID(Hl7PatId localId) {
		this.localId = localId;
	}

	/** Get local id */
	public Hl7PatId getLocalID() {
		return this.localId;
	}

	/** Set xds source id */
	public void setXdsID(Hl7PatId xdsId) {
		this.xdsId = xdsId;
	}

	/** Get xds source id */
	public Hl7PatId getXdsID() {
		return this.xdsId;
	}
}
