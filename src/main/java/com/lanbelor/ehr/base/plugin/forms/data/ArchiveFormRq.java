/*
 * Carries the bytes of a filled form document to be archived; toString reports only whether those
 * bytes are present.
 */
package com.lanbelor.ehr.base.plugin.forms.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Request to archive a filled form document (IHE RFD Archive Form, ITI-36).
 */
public class ArchiveFormRq extends EhrRequestBase {
	private static final long serialVersionUID = 184799950636604403L;

	/**
	 * The setter and getter pass the same array reference, so the caller and this object share one
	 * array.
	 */
	private byte[]	document;

	/* ******************************************
	 *	Getter, Setter Methods
	 * ******************************************* */
	public byte[] getDocument() {
		return document;
	}

	public void setDocument(byte[] document) {
		this.document = document;
	}

	@Override
	public String toString() {
		// Prints only null or not null for the document, so logs never carry its bytes.
		return "ArchiveFormRq [" +
				"document=" + (document != null ? "{not null}" : "{null}") +
				"]";
	}
}
