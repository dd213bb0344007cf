/*
 * Factory that the plugin framework uses to build one reporting plugin for a given session.
 */
package com.lanbelor.ehr.base.plugin.reporting;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * @brief EHR Plugin Creator for the Reporting Plugin
 */
public class ReportingPluginCreator extends EhrBasePluginCreator
{
	/** plugin name */
	public static final String PLUGIN_NAME = "ReportingPlugin";

	@Override
	protected ReportingEhrBasePlugin createPlugin(EhrSessionBase session) throws EhrException, Exception
	{
		// Each call builds a new plugin instance, with its own config, bound to the given session.
		return new ReportingEhrBasePlugin(session);
	}
}
