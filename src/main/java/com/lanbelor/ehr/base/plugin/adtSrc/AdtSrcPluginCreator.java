package com.lanbelor.ehr.base.plugin.adtSrc;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * @brief EHR Plugin Creator for Provider ADT Plugin
 *  	
 */
public class AdtSrcPluginCreator extends EhrBasePluginCreator
{
	/** plugin name */
	public static final String PLUGIN_NAME = "AdtSrcPlugin";

	/**
	 * Create plugin
	 * 
	 * @param session - EHR session
	 * @return AdtSrcEhrBasePlugin 
	 */
	@Override
	protected AdtSrcEhrBasePlugin createPlugin(EhrSessionBase session) throws EhrException, Exception
	{
		// Each call builds a new plugin for the given session. No instance is shared between
		// sessions here.
		return new AdtSrcEhrBasePlugin(session);
	}
 
}
