/*
 * Compiles a JasperReports template found below the configured folder and fills it with the
 * request's XML document, which the template's XPath query reads. The result is returned as PDF
 * bytes under the request's file name.
 */
package com.lanbelor.ehr.base.plugin.reporting.handler;

import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.reporting.ReportingPluginCfg;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportXmlCreateRq;
import com.melvitro.archive.log.transaction.Transaction;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.JasperRunManager;
import net.sf.jasperreports.engine.query.JRXPathQueryExecuterFactory;

/**
 * Fills a JasperReports template (templateDir[/template group]/template) with the request's XML
 * document, which the template's XPath query reads, and gives the report as PDF.
 */
public class ReportHandler extends EhrBasePluginHandler<ReportingPluginCfg>
{
	public static final String	HANDLER_NAME	= "ReportHandler";

	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}

	private SHandlerExecRspRq<ReportRsp, ReportXmlCreateRq>	_createXmlReportExec	= new SHandlerExecRspRq<ReportRsp, ReportXmlCreateRq>(this, "createXmlReport")
	{
		protected ReportRsp exec(ReportXmlCreateRq rq, Transaction t) throws Exception { return _createXmlReport(rq, t); }
	};

	public SHandlerExecRspRq<ReportRsp, ReportXmlCreateRq> getCreateXmlReportExec() { return _createXmlReportExec; }

	//---
	private ReportRsp _createXmlReport(ReportXmlCreateRq rq, Transaction t) throws Exception
	{
		File dir = new File(getCfg().getStringValueFor(ReportingPluginCfg.STR_templateDir, true));
		if (rq.getTemplateGroup() != null)
		{
			dir = new File(dir, rq.getTemplateGroup().name());
		}
		File template = new File(dir, rq.getTemplate());
		// The template must resolve to a path inside dir; otherwise the request is rejected. For
		// example, with dir /t/X, "a.jrxml" passes, while "../b.jrxml" resolves to /t/b.jrxml and
		// is rejected. The added separator also rejects sibling folders such as /t/X2.
		if (!template.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
		{
			throw new IllegalArgumentException("Template outside the template directory: " + rq.getTemplate());
		}
		t.addInfo("ReportHandler._createXmlReport: " + template + " as " + rq.getFormat());
		// The template is compiled from its JRXML on every call.
		JasperReport report = JasperCompileManager.compileReport(template.getPath());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(JRXPathQueryExecuterFactory.PARAMETER_XML_DATA_DOCUMENT, rq.getDocument());
		// The output is always PDF, whatever format the request names.
		return new ReportRsp(rq.getFileName() + ".pdf", JasperRunManager.runReportToPdf(report, params));
	}
}
