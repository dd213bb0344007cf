/*
 * Builds the XDM import plugin for a given session and holds the name constant that the plugin
 * reports; constructor exceptions pass straight out.
 */
package com.lanbelor.ehr.base.plugin.xdm;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class XdmImportPluginCreator extends EhrBasePluginCreator {
	public static final String PLUGIN_NAME = "XdmImportPlugin";

	@Override
	protected XdmImportEhrBasePlugin createPlugin(EhrSessionBase session) throws EhrException, Exception {
		return new XdmImportEhrBasePlugin(session);
	}
}
