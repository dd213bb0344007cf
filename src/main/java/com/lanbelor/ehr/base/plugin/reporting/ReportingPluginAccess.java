/*
 * Access interface that other code uses to reach the reporting plugin through the session: one
 * call turns an XML document plus a template into a report.
 */
package com.lanbelor.ehr.base.plugin.reporting;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportXmlCreateRq;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * Makes reports (for example PDF) from an XML document and a template.
 */
public interface ReportingPluginAccess extends EhrBasePluginAccess
{
	/**
	 * Returns the report's file name and bytes; any failure is raised as an EhrException.
	 */
	ReportRsp createXmlReport(ReportXmlCreateRq rq, Transaction t) throws EhrException;
}
