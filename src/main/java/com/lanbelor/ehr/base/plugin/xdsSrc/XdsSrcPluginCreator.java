/*
 * Builds the XDS source plugin: each call to createPlugin returns a new XdsSrcEhrBasePlugin for
 * the given session, a class that code outside this package cannot name.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Creates the Xds Source plugin.
 */
 public class XdsSrcPluginCreator extends EhrBasePluginCreator{

    public static final String PLUGIN_NAME = "XdsSrcPlugin";


    protected XdsSrcEhrBasePlugin createPlugin(EhrSessionBase session) throws EhrException, Exception{
        return new XdsSrcEhrBasePlugin(session);
    }

}
