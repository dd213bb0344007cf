/*
 * Holds the response code that the form archiver returns for an archive request, as a plain
 * serializable value.
 */
package com.lanbelor.ehr.base.plugin.forms.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * Response of the form archiver to an archive request.
 */
public class ArchiveFormRsp extends EhrResponseBase {
	private static final long serialVersionUID = 99047968507458618L;

	/**
	 * Kept as a string exactly as received; it stays null until setResponseCode is called.
	 */
	private String	responseCode;

	/* ******************************************
	 *	Getter, Setter Methods
	 * ******************************************* */
	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	@Override
	public String toString() {
		return "ArchiveFormRsp [" +
				"responseCode=" + responseCode +
				"]";
	}
}
