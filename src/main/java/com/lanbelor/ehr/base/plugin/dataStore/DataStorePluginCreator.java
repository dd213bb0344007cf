/*
 * Factory through which the plugin framework makes the data store plugin for a session; the plugin
 * registers its loader on that session while it is built.
 */
package com.lanbelor.ehr.base.plugin.dataStore;

import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;

/**
 * Creates the data store plugin of a session.
 */
public class DataStorePluginCreator extends EhrBasePluginCreator
{
	public static final String PLUGIN_NAME = "DataStorePlugin";

	protected EhrBasePlugin<?> createPlugin(EhrSessionBase session) throws Exception
	{
		return new DataStoreEhrBasePlugin(session);
	}
}
