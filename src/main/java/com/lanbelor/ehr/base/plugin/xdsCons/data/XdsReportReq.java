/*
 * Request pairing the patient content a query returned with the name of a report template. Both
 * values are fixed by the two-argument constructor, since there are no setters; the no-argument
 * constructor leaves both null.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

/**
 * Asks for a printable report (PDF) of a patient's content as a query found it, made from the
 * given report template.
 */
public class XdsReportReq extends EhrRequestBase
{
	private static final long serialVersionUID = -4418251307695235913L;

	private PatientContentClientDto _patientContent = null;
	private String _reportTemplate = null;

	public XdsReportReq()
	{
	}

	public XdsReportReq(PatientContentClientDto patientContent, String reportTemplate)
	{
		_patientContent = patientContent;
		_reportTemplate = reportTemplate;
	}

	public PatientContentClientDto getPatientContent()
	{
		return _patientContent;
	}

	public String getReportTemplate()
	{
		return _reportTemplate;
	}

	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("patientContent= " + _patientContent + "\n");
		sb.append("reportTemplate= " + _reportTemplate + "\n");
		return sb.toString();
	}
}
