/*
 * Request holding one document of a patient, with the patient passed to XdsSrcBaseRq and the
 * document stored through its setter. Note that the constructor takes the document before the
 * patient.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

public class XdsSrcStornoReq extends XdsSrcBaseRq
{
	private static final long serialVersionUID = 1600148231743524607L;

	private DocumentClientDto _document = null;

	public XdsSrcStornoReq()
	{
	}

	public XdsSrcStornoReq(DocumentClientDto document, EhrPatientClientDto patient)
	{
		super(patient);
		setDocument(document);
	}

	@Override
	public String toString()
	{
		// Calls toStringBaseRequest directly instead of super.toString, so the patient and the
		// HL7v3 flag from XdsSrcBaseRq are not printed.
		StringBuffer sb = toStringBaseRequest(getClass());
		sb.append("Document :" + _document + "\n");
		sb.append("\n");
		return sb.toString();
	}

	public void setDocument(DocumentClientDto document)
	{
		_document = document;
	}

	public DocumentClientDto getDocument()
	{
		return _document;
	}
	
}
