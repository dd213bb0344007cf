/*
 * Reporting plugin of a session: it owns a fresh ReportingPluginCfg and serves createXmlReport by
 * handing the request to the handler registered as "ReportHandler" and running its exec.
 */
package com.lanbelor.ehr.base.plugin.reporting;

import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportXmlCreateRq;
import com.lanbelor.ehr.base.plugin.reporting.handler.ReportHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * @brief	EHR Base Plugin making reports from XML documents and report templates
 */
final class ReportingEhrBasePlugin extends EhrBasePlugin<ReportingPluginCfg> implements ReportingPluginAccess
{
	ReportingEhrBasePlugin(EhrSessionBase session) throws Exception
	{
		// Each plugin instance gets its own new config, bound to the plugin name.
		super(new ReportingPluginCfg(), session);
	}

	public String getPluginName()
	{
		return ReportingPluginCreator.PLUGIN_NAME;
	}

	public String getPluginVendor()
	{
		return "Example Vendor GmbH";
	}

	public String getPluginVersion()
	{
		return "1.0";
	}

	@Override
	public ReportRsp createXmlReport(ReportXmlCreateRq rq, Transaction t) throws EhrException
	{
		// The handler is looked up by name on every call, and execBase runs the request through
		// the handler's exec, which builds the report.
		return ((ReportHandler) this.getHandler("ReportHandler")).getCreateXmlReportExec().execBase(rq, t);
	}
}
