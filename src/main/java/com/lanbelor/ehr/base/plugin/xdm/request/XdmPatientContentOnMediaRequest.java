/*
 * Request for the content of one patient on the media, holding the patient as found there on top
 * of the directory ID from the base.
 */
package com.lanbelor.ehr.base.plugin.xdm.request;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class XdmPatientContentOnMediaRequest extends XdmPatientOnMediaRequest {
	private static final long serialVersionUID = -2339489144304276679L;
	
	private EhrPatientClientDto patient = null;

	public XdmPatientContentOnMediaRequest() {
		super();
	}
	
	public XdmPatientContentOnMediaRequest(String directory_id, EhrPatientClientDto patient){
		super(directory_id);
		setPatientOnMedia(patient);
	}
	
	public void setPatientOnMedia(EhrPatientClientDto patient) {
		this.patient = patient;
	}
	
	public EhrPatientClientDto getPatientOnMedia() {
		return patient;
	}
	
	/**
	 * Unlike the parent, this does not print the directory ID. It prints the patient and then a
	 * blank line, and a null patient shows as "null".
	 */
	public String toString() {
		StringBuffer ret = toStringBaseRequest(getClass());
		ret.append("PatientOnMedia: " + getPatientOnMedia() + "\n");
		ret.append("\n");
		
		return ret.toString();
	}
}
