/*
 * Plugin configuration that hands a fixed name to the base config and needs no extra step once
 * LDAP settings are set.
 */
package com.lanbelor.ehr.base.plugin.xdm;

import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.melvitro.archive.log.transaction.Transaction;

public class XdmImportPluginCfg extends EhrConfigBase {

	public XdmImportPluginCfg() {
		super("XdsSrcPlugin");
	}

	@Override
	protected void afterSetLdapCfg(Transaction transaction) throws Exception {
		//nothing to do
	}

}
