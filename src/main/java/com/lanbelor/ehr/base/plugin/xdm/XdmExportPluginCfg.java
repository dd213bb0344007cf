/*
 * Configuration registered under the name XdmExportPlugin, with an LDAP hook that does nothing.
 */
package com.lanbelor.ehr.base.plugin.xdm;

import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.melvitro.archive.log.transaction.Transaction;

public class XdmExportPluginCfg extends EhrConfigBase {
    public XdmExportPluginCfg() {
        super("XdmExportPlugin");
    }

    protected void afterSetLdapCfg(Transaction t) throws Exception {
    }
}
