/*
 * Handles servlet requests for the plugin. It reads the "Act" parameter, runs the action only when
 * that value equals ACTION, and otherwise records the mismatch in the transaction and throws.
 */
package com.lanbelor.ehr.base.plugin.pdqCons;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.melvitro.archive.log.transaction.Transaction;

public class PdqConsServletExecuter implements EhrBasePluginServletExecuter
{
  public final static String ACTION = "PdqConsAction";
  
//----------------------------------------------------------------------------
  @Override
  public void executeServletRequest(LoaderData ld, EhrSessionBase clSession, Transaction transaction)
    throws Exception
  {
    // The value must equal ACTION exactly, since equals is case-sensitive.
    String clAction = ld.getParameter("Act");
    
    if (clAction.equals(ACTION))
    {
      _doSomeThingWithSomething(ld, clSession, transaction);
    }
    else
    {
      // Both the received and the expected action go into the transaction log before the throw, so
      // the log keeps them even if the caller swallows the exception.
      transaction.addError("PdqConsServletExecuter.executeServletRequest: " +
          "found ACTION= " + clAction + "expected ACTION= " + ACTION);  
      // The exception carries only a code and a short reason; the detailed values are in the
      // transaction.
      throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
    }
  }
//----------------------------------------------------------------------------
  private void _doSomeThingWithSomething(LoaderData ld, EhrSessionBase clSession, Transaction transaction)
      throws EhrException
  {
    // placeholder action: only prints a message
    System.out.println("PdqConsServletExecuter._doSomeThingWithSomething: " +
        "have done something with something -> now having something else");
  }
//----------------------------------------------------------------------------
}
