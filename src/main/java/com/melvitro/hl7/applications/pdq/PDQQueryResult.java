/*
 * Carries only the error text of a PDQ query. Null means the query did not fail, and MakePdqRSP
 * relies on that to choose AA or AE.
 */
package com.melvitro.hl7.applications.pdq;

/**
 * The outcome of a patient demographics query: here the error that ended it, if any.
 */
public class PDQQueryResult {

	private String genericError = null;

	public String getGenericError() {
		return genericError;
	}

	public void setGenericError(String genericError) {
		this.genericError = genericError;
	}
}
