/*
 * Factory hook that receives a session and returns a new mail-client plugin for it. PLUGIN_NAME is
 * the name that the plugin reports.
 */
package com.lanbelor.ehr.base.plugin.mail.client;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class MailClientPluginCreator extends EhrBasePluginCreator {
	public static final String PLUGIN_NAME = "MailClientPlugin";
	
	
	@Override
	protected MailClientEhrBasePlugin createPlugin(EhrSessionBase session) throws EhrException, Exception {
		return new MailClientEhrBasePlugin(session);
	}
	
}
