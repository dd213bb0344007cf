/*
 * Factory that builds a new PixConsEhrBasePlugin for each given session, under the name that
 * PixConsPluginCfg also passes to its base configuration.
 */
package com.lanbelor.ehr.base.plugin.pixCons;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class PixConsPluginCreator extends EhrBasePluginCreator
{

    public static final String PLUGIN_NAME = "PixConsPlugin";

    @Override
    protected PixConsEhrBasePlugin createPlugin(EhrSessionBase session) throws EhrException, Exception
    {
        return new PixConsEhrBasePlugin(session);
    }

}
