/*
 * Handles servlet requests routed to the forms plugin. It reads the "Act" parameter and rejects
 * any value other than ACTION with a logged error and an EhrException. Otherwise it passes the
 * request to a step that writes a fixed message to standard output and to the transaction.
 */
package com.lanbelor.ehr.base.plugin.forms;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.melvitro.archive.log.transaction.Transaction;

public class FormsServletExecuter implements EhrBasePluginServletExecuter
{
  public final static String ACTION = "FormsAction";

  public void executeServletRequest(LoaderData ld, EhrSessionBase session, Transaction t) throws Exception
  {
    String action = ld.getParameter("Act");
    if (!action.equals(ACTION))
    {
      // The error is logged before the throw because the log line keeps the received action value,
      // which the exception code does not carry.
      t.addError("FormsServletExecuter.executeServletRequest: found ACTION= " + action + "expected ACTION= " + ACTION);
      throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
    }
    _doSomeThingWithSomething(ld, session, t);
  }

  private void _doSomeThingWithSomething(LoaderData ld, EhrSessionBase session, Transaction t) throws EhrException
  {
    System.out.println("FormsServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
    t.addInfo("FormsServletExecuter._doSomeThingWithSomething: have done something with something -> now having something else");
  }
}
