/*
 * Extends XdsSrcSubmitReq with a reference to an old document. Both constructors first pass the
 * patient and the source submission to the parent constructor and then store the old document. The
 * four-argument form also sets the purpose of transaction through the inherited setter after the
 * parent constructor has run. toString appends the old document on its own line to the text the
 * parent produces.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

/**
 * Submission request that refers to an old document and may carry a purpose of transaction.
 */
public class XdsSrcApRpReq extends XdsSrcSubmitReq {

	private static final long serialVersionUID = 3609121032971429252L;

	/** old document to replace*/
	private DocumentClientDto _oldDocument = null;

	
	public XdsSrcApRpReq()
	{
	}
	
	public XdsSrcApRpReq(EhrPatientClientDto patient,  DocumentClientDto oldDocument, 
	    SourceSubmissionClientDto srcSubmission)
	{
		super(patient, srcSubmission);
		_oldDocument=oldDocument;
	}
	
	public XdsSrcApRpReq(EhrPatientClientDto patient,  DocumentClientDto oldDocument, 
        SourceSubmissionClientDto srcSubmission, PurposeOfTransaction poT)
	{
		super(patient, srcSubmission);
		this.setPurposeOfTransaction(poT);
		_oldDocument=oldDocument;
	}

	@Override
	public String toString() {
		String s = super.toString();
		StringBuffer sb = new StringBuffer();
		sb.append(s);
		sb.append("oldDoc :"+_oldDocument+"\n");
		return sb.toString();
	}

	public void setOldDocument(DocumentClientDto oldDocument) {
		this._oldDocument = oldDocument;
	}

	public DocumentClientDto getOldDocument() {
		return _oldDocument;
	}

}
