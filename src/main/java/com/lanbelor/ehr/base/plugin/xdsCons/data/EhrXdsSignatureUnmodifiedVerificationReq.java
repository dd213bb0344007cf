/*
 * Request pairing a signature document with the documents it signs, so that their digests can be
 * compared with the signed ones. The signature is set by constructor or setter, and the list is
 * filled through getSignedDocuments or replaced with setSignedDocuments.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks to check the documents a signature document (DSG) signs: that each one's digest is still the signed one.
 */
public class EhrXdsSignatureUnmodifiedVerificationReq extends EhrRequestBase
{
	private static final long serialVersionUID = 8301524466829153120L;

	private DocumentClientDto _signature = null;
	/**
	 * The list starts empty rather than null, so callers can add to it directly;
	 * setSignedDocuments can still replace it with null.
	 */
	private List<DocumentClientDto> _signedDocuments = new ArrayList<DocumentClientDto>();

	public EhrXdsSignatureUnmodifiedVerificationReq()
	{
	}

	public EhrXdsSignatureUnmodifiedVerificationReq(DocumentClientDto signature)
	{
		_signature = signature;
	}

	public DocumentClientDto getSignature()
	{
		return _signature;
	}
	public void setSignature(DocumentClientDto signature)
	{
		_signature = signature;
	}

	/**
	 * The documents the signature signs; each reference of the signature names one by its unique id.
	 */
	public List<DocumentClientDto> getSignedDocuments()
	{
		return _signedDocuments;
	}
	public void setSignedDocuments(List<DocumentClientDto> signedDocuments)
	{
		_signedDocuments = signedDocuments;
	}

	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		// Only the signature is printed; the signed documents are left out of the text.
		sb.append("signature= " + _signature + "\n");
		return sb.toString();
	}
}
