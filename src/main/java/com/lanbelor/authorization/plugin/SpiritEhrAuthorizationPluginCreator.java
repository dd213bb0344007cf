/*
 * Builds the authorization plugin for a session. PLUGIN_NAME is both the name the plugin reports
 * and the name AuthorizationTool looks it up by.
 */
package com.lanbelor.authorization.plugin;

import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;

/**
 * Creates the authorization plugin of a session.
 */
public class SpiritEhrAuthorizationPluginCreator extends EhrBasePluginCreator
{
	public static final String	PLUGIN_NAME	= "SpiritEhrAuthorizationPlugin";

	/**
	 * Each call makes a new plugin with its own configuration object.
	 */
	protected EhrBasePlugin<?> createPlugin(EhrSessionBase session) throws Exception
	{
		return new SpiritEhrAuthorizationEhrBasePlugin(session);
	}
}
