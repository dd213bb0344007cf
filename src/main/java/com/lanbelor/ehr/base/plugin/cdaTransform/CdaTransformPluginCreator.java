/*
 * Factory the plugin framework uses to make the CDA transform plugin for a session; PLUGIN_NAME is
 * also the name the plugin reports.
 */
package com.lanbelor.ehr.base.plugin.cdaTransform;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class CdaTransformPluginCreator extends EhrBasePluginCreator
{
	/**
	 * Returned by CdaTransformEhrBasePlugin.getPluginName.
	 */
	public static final String	PLUGIN_NAME	= "CdaTransformPlugin";

	@Override
	protected CdaTransformEhrBasePlugin createPlugin(EhrSessionBase session) throws EhrException, Exception
	{
		return new CdaTransformEhrBasePlugin(session);
	}
}
