/*
 * SubmitFormRq is a serializable request that carries a document as raw bytes together with a
 * target URL, a form ID and a patient. It extends EhrRequestBase. The constructors differ only in
 * how many of these they fill.
 */
package com.lanbelor.ehr.base.plugin.forms.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class SubmitFormRq extends EhrRequestBase{
	private static final long serialVersionUID = -6750994525799248322L;
	
	private String	formID;
	private String	formReceiverURL;
	/**
	 * The array is stored by reference in the constructors and the setter, so later changes by the
	 * caller show through.
	 */
	private byte[]	document;
	private EhrPatientClientDto patient;
	
	/* ******************************************
	 *	Constructor
	 * ******************************************* */
	public SubmitFormRq() {
		// The URL defaults to an empty string, while the other fields default to null.
		this.formReceiverURL	= "";
		this.document			= null;
		this.formID				= null;
		this.patient			= null;
	}
	
	public SubmitFormRq(byte[] document){
		this.formReceiverURL	= "";
		this.document			= document;
		this.formID				= null;
		this.patient			= null;
	}
	
	public SubmitFormRq(String formReceiverURL, byte[] document){
		this.formReceiverURL	= formReceiverURL;
		this.document			= document;
		this.formID				= null;
		this.patient			= null;
	}

	
	/* ******************************************
	 *	Getter, Setter Methods
	 * ******************************************* */
	public String getFormReceiverURL() {
		return formReceiverURL;
	}

	public void setFormReceiverURL(String formReceiverURL) {
		this.formReceiverURL = formReceiverURL;
	}

	public byte[] getDocument() {
		return document;
	}

	public void setDocument(byte[] document) {
		this.document = document;
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	public void setPatient(EhrPatientClientDto patient) {
		this.patient = patient;
	}
	
	public String getFormID() {
		return formID;
	}

	public void setFormID(String formID) {
		this.formID = formID;
	}

	
	/* ******************************************
	 *	Interface Methods
	 * ******************************************* */
	@Override
	public String toString() {
		// Only whether the document is null is printed, so logging a request never dumps its
		// bytes.
		return "SubmitFormRq [" +
				"FormReceiverURL=" + formReceiverURL + 
				", Document=" + (document != null ? "{not null}" : "{null}") + 
				"FormID="+formID+
				"Patient="+this.patient+
				"]";
	}
}
