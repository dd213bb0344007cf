/*
 * Carries what a form filler sends to the form manager to get a form: prepopulation bytes, the
 * form ID, the encoded-response flag, the archiver URL, context bytes and an instance ID.
 * FormHandler hands it to XmlConverter, which builds the SOAP request document from these fields.
 */
package com.lanbelor.ehr.base.plugin.forms.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Request for a form of the form manager (IHE RFD Retrieve Form, ITI-34), with the prepopulation data and the workflow data.
 */
public class RetrieveFormRq extends EhrRequestBase {
	private static final long serialVersionUID = 421999356657617202L;

	/**
	 * The prepopulation bytes are held by reference; the getter returns the same array that was
	 * set.
	 */
	private byte[]	prepopData;
	private String	formID;
	/**
	 * A primitive flag, so it is false whenever it was never set.
	 */
	private boolean	encodedResponse;
	private String	archiverURL;
	/**
	 * Context bytes, shared by reference in the same way as prepopData.
	 */
	private byte[]	context;
	private String	instanceID;

	/* ******************************************
	 *	Getter, Setter Methods
	 * ******************************************* */
	public byte[] getPrepopData() {
		return prepopData;
	}

	public void setPrepopData(byte[] prepopData) {
		this.prepopData = prepopData;
	}

	public String getFormID() {
		return formID;
	}

	public void setFormID(String formID) {
		this.formID = formID;
	}

	public boolean isEncodedResponse() {
		return encodedResponse;
	}

	public void setEncodedResponse(boolean encodedResponse) {
		this.encodedResponse = encodedResponse;
	}

	public String getArchiverURL() {
		return archiverURL;
	}

	public void setArchiverURL(String archiverURL) {
		this.archiverURL = archiverURL;
	}

	public byte[] getContext() {
		return context;
	}

	public void setContext(byte[] context) {
		this.context = context;
	}

	public String getInstanceID() {
		return instanceID;
	}

	public void setInstanceID(String instanceID) {
		this.instanceID = instanceID;
	}

	@Override
	public String toString() {
		// getClass().getSimpleName() lets a subclass such as QueryFormRq print its own name. The
		// byte fields show only null or not null.
		return getClass().getSimpleName() + " [" +
				"prepopData=" + (prepopData != null ? "{not null}" : "{null}") +
				", formID=" + formID +
				", encodedResponse=" + encodedResponse +
				", archiverURL=" + archiverURL +
				", context=" + (context != null ? "{not null}" : "{null}") +
				", instanceID=" + instanceID +
				"]";
	}
}
