/*
 * Factory that builds a new PapEhrBasePlugin for the given session. The plug-in also reports
 * PLUGIN_NAME as its own name.
 */
package com.lanbelor.ehr.base.plugin.pap;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class PapPluginCreator extends EhrBasePluginCreator
{
	public static final String	PLUGIN_NAME	= "PapPlugin";

	@Override
	protected PapEhrBasePlugin createPlugin(EhrSessionBase session) throws EhrException, Exception
	{
		return new PapEhrBasePlugin(session);
	}
}
