/*
 * Config of the reporting plugin: a single key, the folder that holds the report templates.
 */
package com.lanbelor.ehr.base.plugin.reporting;

import com.lanbelor.ehr.base.config.CfgKeyDefine;
import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * @brief	Config of the Reporting Plugin: the folder of the report templates (JasperReports
 *			JRXML), with one subfolder per template group.
 */
public class ReportingPluginCfg extends EhrConfigBase
{
	/**
	 * ReportHandler reads this key as required and resolves template groups and names below it.
	 */
	public static final CfgKeyDefine STR_templateDir = new CfgKeyDefine("REPORTING", "General", "templateDir");

	ReportingPluginCfg()
	{
		super(ReportingPluginCreator.PLUGIN_NAME);
	}

	/**
	 * Nothing is derived from the config after loading, so the hook is left empty.
	 */
	protected void afterSetLdapCfg(Transaction t) throws Exception
	{
	}
}
