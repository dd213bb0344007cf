/*
 * Factory for the forms plugin. PLUGIN_NAME is the name shared by the plugin and its
 * configuration, and createPlugin builds a FormsEhrBasePlugin for the given session.
 */
package com.lanbelor.ehr.base.plugin.forms;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class FormsPluginCreator extends EhrBasePluginCreator
{
   public final static String PLUGIN_NAME = "FormsPlugin";
 
   protected FormsEhrBasePlugin createPlugin(EhrSessionBase myEhrSession) throws EhrException, Exception
   {
      return new FormsEhrBasePlugin(myEhrSession);
   }
}
