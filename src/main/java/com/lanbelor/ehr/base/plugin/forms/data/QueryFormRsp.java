/*
 * Holds the result of a form query: a unique ID, the form ID and the URL at which the form is
 * opened.
 */
package com.lanbelor.ehr.base.plugin.forms.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * A form to open by URL: the form manager's URL, or the session's loader URL of the form content.
 */
public class QueryFormRsp extends EhrResponseBase {
	private static final long serialVersionUID = 59375960741915711L;

	/**
	 * FormHandler passes a newly generated OID and the requested form ID when it builds this
	 * response.
	 */
	private String	uniqueId;
	private String	formID;
	private String	url;

	/* ******************************************
	 *	Getter, Setter Methods
	 * ******************************************* */
	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getFormID() {
		return formID;
	}

	public void setFormID(String formID) {
		this.formID = formID;
	}

	/**
	 * The accessors use URL in capitals while the field is the lower-case url.
	 */
	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		// All three fields are printed in full, since none of them holds document bytes.
		return "QueryFormRsp [" +
				"uniqueId=" + uniqueId +
				", formID=" + formID +
				", url=" + url +
				"]";
	}
}
