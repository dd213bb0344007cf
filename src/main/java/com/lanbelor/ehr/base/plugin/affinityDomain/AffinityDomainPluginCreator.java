/*
 * Overrides the base creator's factory method to build the affinity domain plugin for a session,
 * and defines the name that the plugin and its configuration share.
 */
package com.lanbelor.ehr.base.plugin.affinityDomain;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class AffinityDomainPluginCreator extends EhrBasePluginCreator
{
	public static final String PLUGIN_NAME = "AffinityDomainPlugin";

	@Override
	protected AffinityDomainEhrBasePlugin createPlugin(EhrSessionBase session) throws EhrException, Exception
	{
		return new AffinityDomainEhrBasePlugin(session);
	}
}
