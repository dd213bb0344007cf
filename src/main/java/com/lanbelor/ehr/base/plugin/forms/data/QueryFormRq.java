/*
 * Reuses every field of RetrieveFormRq; the separate type lets FormHandler route it to its own
 * query executer.
 */
package com.lanbelor.ehr.base.plugin.forms.data;

/**
 * Request for a form of the form manager that the caller opens by URL (IHE RFD Retrieve Form, ITI-34):
 * the same prepopulation and workflow data as a retrieve request.
 */
public class QueryFormRq extends RetrieveFormRq {
	private static final long serialVersionUID = 5180316920474532313L;
}
