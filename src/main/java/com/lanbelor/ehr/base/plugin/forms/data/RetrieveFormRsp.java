/*
 * Holds the form manager's answer: a URL, the form bytes, a flag saying whether they are Base64
 * encoded, their content type and the response code.
 */
package com.lanbelor.ehr.base.plugin.forms.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * The form of the form manager, as URL or content, with its content type and the response code.
 */
public class RetrieveFormRsp extends EhrResponseBase {
	private static final long serialVersionUID = 360764583550374117L;

	private String	url;
	/**
	 * The form bytes are held by reference. A reader of form checks b64Encoded alongside it.
	 */
	private byte[]	form;
	/**
	 * A primitive flag, false unless it is set.
	 */
	private boolean	b64Encoded;
	private String	contentType;
	/**
	 * The response code is a plain string, null until it is set.
	 */
	private String	responseCode;

	/* ******************************************
	 *	Getter, Setter Methods
	 * ******************************************* */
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

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	@Override
	public String toString() {
		// The form bytes are printed only as null or not null; every other field is printed as it
		// stands.
		return "RetrieveFormRsp [" +
				"url=" + url +
				", form=" + (form != null ? "{not null}" : "{null}") +
				", b64Encoded=" + b64Encoded +
				", contentType=" + contentType +
				", responseCode=" + responseCode +
				"]";
	}
}
