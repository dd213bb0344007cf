/*
 * Builds the plugin for a given session. Creating the plugin also registers its servlet executer
 * in that session.
 */
package com.lanbelor.ehr.base.plugin.pdqCons;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class PdqConsPluginCreator extends EhrBasePluginCreator
{
  /**
   * The plugin's name getter and the config constructor both read this constant.
   */
  public final static String PLUGIN_NAME = "PdqConsPlugin";
//----------------------------------------------------------------------------
  @Override
  protected PdqConsEhrBasePlugin createPlugin(EhrSessionBase session) 
    throws EhrException, Exception
  {
    return new PdqConsEhrBasePlugin(session);
  }
//----------------------------------------------------------------------------
}
