/*
 * Creates the XDS consumer plugin for a session by calling the plugin's package-private
 * constructor.
 */
package com.lanbelor.ehr.base.plugin.xdsCons;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class XdsConsPluginCreator
  extends EhrBasePluginCreator
{
  /**
   * Same string as the plugin's own name.
   */
  public static final String PLUGIN_NAME = "XdsConsPlugin";

  @Override
  protected XdsConsEhrBasePlugin createPlugin( EhrSessionBase session )
    throws EhrException, Exception
  {
    return new XdsConsEhrBasePlugin( session );
  }
}
