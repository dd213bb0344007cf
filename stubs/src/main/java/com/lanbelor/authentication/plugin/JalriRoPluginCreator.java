/*
 * Stand-in for the sign-in (authentication) plug-in "JalriRoPlugin": sign-in is not rebuilt; the
 * signed-in user is the session's user (see StandInUser), as its client DTO.
 */
package com.lanbelor.authentication.plugin;

import com.lanbelor.authentication.plugin.access.JalriRoPluginAccess;
import com.lanbelor.authentication.plugin.data.LoggedInUser;
import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.melvitro.cldtouser.SpiritUserClientDto;

public class JalriRoPluginCreator extends EhrBasePluginCreator
{
	public static final String	PLUGIN_NAME	= "JalriRoPlugin";

	protected EhrBasePlugin<?> createPlugin(EhrSessionBase session) throws Exception
	{
		return new Plugin(session);
	}

	private static final class Plugin extends EhrBasePlugin<EhrConfigBase> implements JalriRoPluginAccess
	{
		Plugin(EhrSessionBase session) throws Exception
		{
			super(null, session);
		}

		public String getPluginName() {return PLUGIN_NAME;}
		public String getPluginVendor(){return "stand-in";}
		public String getPluginVersion(){return "1.0";}

		public LoggedInUser getLoggedInUser()
		{
			SpiritUserClientDto user = new SpiritUserClientDto();
			String dn = getSession().getUsr().getUserDN();
			user.setUid(new String[] { dn == null ? null : dn.replaceFirst("^[^=]*=([^,]*).*$", "$1") });
			user.setSurname(new String[] { getSession().getUsr().getUserFullName() });
			return new LoggedInUser(user);
		}
	}
}
