/*
 * Factory that the base creator calls to build an XdmExportEhrBasePlugin for a session.
 * PLUGIN_NAME matches the name the plugin and its config report.
 */
package com.lanbelor.ehr.base.plugin.xdm;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class XdmExportPluginCreator extends EhrBasePluginCreator {
    public static final String PLUGIN_NAME = "XdmExportPlugin";

    public XdmExportPluginCreator() {
    }

    @Override
    protected XdmExportEhrBasePlugin createPlugin(EhrSessionBase oSession) throws EhrException, Exception {
        return new XdmExportEhrBasePlugin(oSession);
    }
}
