/*
 * Holds the form receiver's reply to a submitted form: the response code, plus any form it sends
 * back, given by URL or as bytes together with their encoding flag.
 */
package com.lanbelor.ehr.base.plugin.forms.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * Response of the form receiver to a submitted form: its response code and, where it sends one, a form as URL or content.
 */
public class SubmitFormRsp extends EhrResponseBase {
	private static final long serialVersionUID = 71826781373223987L;

	private String	responseCode;
	private String	url;
	/**
	 * The form bytes are held by reference and are null until set.
	 */
	private byte[]	form;
	/**
	 * Travels with form; as a primitive it is false unless it is set.
	 */
	private boolean	b64Encoded;

	/* ******************************************
	 *	Getter, Setter Methods
	 * ******************************************* */
	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public byte[] getForm() {
		return form;
	}

	public void setForm(byte[] form) {
		this.form = form;
	}

	public boolean isB64Encoded() {
		return b64Encoded;
	}

	public void setB64Encoded(boolean b64Encoded) {
		this.b64Encoded = b64Encoded;
	}

	@Override
	public String toString() {
		// The form is printed only as null or not null, so logs never carry its bytes.
		return "SubmitFormRsp [" +
				"responseCode=" + responseCode +
				", url=" + url +
				", form=" + (form != null ? "{not null}" : "{null}") +
				", b64Encoded=" + b64Encoded +
				"]";
	}
}
