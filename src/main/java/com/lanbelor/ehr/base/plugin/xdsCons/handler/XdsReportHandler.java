/*
 * Builds a PDF report of a patient content: the request's patient content is converted to XML by
 * Dto2Xml and sent with the request's template to the reporting plug-in, whose response is
 * returned unchanged. The single exec is exposed through getCreaReportExec.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.handler;

import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.reporting.ReportingPluginAccess;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportFormat;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportXmlCreateRq;
import com.lanbelor.ehr.base.plugin.xdsCons.XdsConsPluginCfg;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsReportReq;
import com.lanbelor.xds.codes.enums.TemplateGroup;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldto.base.xml.Dto2Xml;

/**
 * Prints a patient's content as a query found it: the content as DTO XML, made into a PDF by the
 * reporting plug-in with a template of the XDS group.
 */
public class XdsReportHandler extends EhrBasePluginHandler<XdsConsPluginCfg>
{
	public final static String	HANDLER_NAME	= "XdsReportHandler";

	//---
	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}

	//---
	private SHandlerExecRspRq<ReportRsp, XdsReportReq>	_creaReportExec	= new SHandlerExecRspRq<ReportRsp, XdsReportReq>(
	        new SExecPlanSessionRqValidation(this, "createReport"))
	{
		@Override
		protected ReportRsp exec(XdsReportReq rq, Transaction t) throws Exception
		{
			Dto2Xml conv = new Dto2Xml();
			// Null values become empty strings in the XML the template reads.
			conv.setTreatNullValuesAsEmptyString(true);
			ReportXmlCreateRq repRq = new ReportXmlCreateRq();
			repRq.setDocument(conv.createDtoXml(rq.getPatientContent(), true));
			repRq.setTemplate(rq.getReportTemplate());
			repRq.setTemplateGroup(TemplateGroup.XDS);
			// File name and format are fixed; only the template comes from the request.
			repRq.setFileName("PatientContent");
			repRq.setFormat(ReportFormat.PDF);
			return ((ReportingPluginAccess) getSession().getPluginAccess("ReportingPlugin")).createXmlReport(repRq, t);
		}
	};

	//---
	public SHandlerExecRspRq<ReportRsp, XdsReportReq> getCreaReportExec()
	{
		return _creaReportExec;
	}
}
