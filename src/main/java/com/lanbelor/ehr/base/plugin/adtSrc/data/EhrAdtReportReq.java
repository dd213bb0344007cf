/*
 * Request for an ADT report about one patient, carrying the patient DTO, a label-printing flag,
 * and an optional report id, template name and template group. The patient is reachable through
 * the constructors or through getRequestData and setRequestData; the other options are set only
 * through their setters.
 */
package com.lanbelor.ehr.base.plugin.adtSrc.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.lanbelor.xds.codes.enums.TemplateGroup;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * @brief	EHR ADT Report Request
 *			
 */
public class EhrAdtReportReq extends EhrRequestBase
{
	private static final long serialVersionUID = -4347677318681750383L;
	private EhrPatientClientDto patient = null;
	/**
	 * Defaults to false, so only the two-argument constructor or setPrintLabel turns label
	 * printing on.
	 */
	private boolean printLabel = false;
	private String reportId = null;
	private String reportTemplate = null;
	private TemplateGroup templateGroup = null;

	/* --------------------------------------- constructors --------------------------------------- */ 

	/** 
	 * Constructor 
	 */
	public EhrAdtReportReq()
	{ }

	/**
	 * Leaves printLabel at its false default.
	 */
	public EhrAdtReportReq(EhrPatientClientDto pat)
	{
	    this.patient = pat;
	}

    public EhrAdtReportReq(boolean printLabel,EhrPatientClientDto pat)
	{
		this.printLabel = printLabel;
		this.patient = pat;
	}

	@Override
	public String toString()
	{
        // String concatenation prints unset fields, including a missing patient, as the text null.
        StringBuffer sb = this.toStringBaseRequest(this.getClass());
        sb.append("printLabel    : " + this.printLabel + "\n");
        sb.append("reportTemplate: " + this.reportTemplate + "\n");
		sb.append("templateGroup : " + this.templateGroup + "\n");
		sb.append("reportId      : " + this.reportId + "\n");
        sb.append("Patient:\n");
        sb.append( this.patient + "\n");
        sb.append("\n");                                                                  // end
        sb.append("\n");                                                                  // end
		return sb.toString();
	}

    /**
     * Named for a generic request payload, but reads and writes the patient field.
     */
    public EhrPatientClientDto getRequestData() { return this.patient; }
    public void setRequestData(EhrPatientClientDto requestData) { this.patient = requestData; }

    
	public boolean isPrintLabel()
	{
		return this.printLabel;
	}

	public void setPrintLabel(boolean printLabel)
	{
		this.printLabel = printLabel;
	}

	public void setReportId(String reportId) { this.reportId = reportId; }
	public String getReportId() { return this.reportId; }

	public String getReportTemplate()
	{
		return reportTemplate;
	}

	public void setReportTemplate(String reportTemplate)
	{
		this.reportTemplate = reportTemplate;
	}

	public TemplateGroup getTemplateGroup()
	{
		return templateGroup;
	}

	public void setTemplateGroup(TemplateGroup templateGroup)
	{
		this.templateGroup = templateGroup;
	}
}
