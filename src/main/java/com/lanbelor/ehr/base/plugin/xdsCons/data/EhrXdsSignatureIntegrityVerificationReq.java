/*
 * Request holding the one signature document to check. It is filled either by the one-argument
 * constructor or by the no-argument constructor followed by setSignature, and stays null until one
 * of them sets it.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.xds.DocumentClientDto;


/**
 * Asks to check the signature value of a signature document (DSG): that it was made with the key of its certificate.
 */
public class EhrXdsSignatureIntegrityVerificationReq extends EhrRequestBase
{
	private static final long serialVersionUID = 5530917284001632771L;

	private DocumentClientDto _signature = null;

	public EhrXdsSignatureIntegrityVerificationReq()
	{
	}

	public EhrXdsSignatureIntegrityVerificationReq(DocumentClientDto signature)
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

	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		// The signature is printed through its own toString, or as "null" when unset.
		sb.append("signature= " + _signature + "\n");
		return sb.toString();
	}
}
