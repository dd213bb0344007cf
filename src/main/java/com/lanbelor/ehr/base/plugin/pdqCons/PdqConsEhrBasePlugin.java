/*
 * Serves patient queries as a session plugin. The constructor hands a fresh config object and the
 * session to the base class, then registers a servlet executer in that session under its action
 * key. Each query method fetches the query handler by name at call time and hands the request to
 * one of its two executors: one for plain patient requests and one for DblMngQuery requests. The
 * transaction, or null, is passed straight through, and the results come back unchanged.
 */
package com.lanbelor.ehr.base.plugin.pdqCons;

import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.pdqCons.data.DblMngQuery;
import com.lanbelor.ehr.base.plugin.pdqCons.handler.PdqQueryHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.melvitro.archive.log.transaction.Transaction;

final class PdqConsEhrBasePlugin extends EhrBasePlugin<PdqConsPluginCfg> 
  implements PdqConsPluginAccess
{
  //----------------------------------------------------------------------------
  PdqConsEhrBasePlugin(EhrSessionBase session) throws Exception 
  {
    // Each plugin instance gets its own config object, which identifies itself by the shared
    // plugin name.
    super(new PdqConsPluginCfg(),
          session
          );
    // Registration happens in the constructor, so servlet requests carrying this action key can
    // reach the executer as soon as the plugin exists in the session.
    session.addServletExecuter(PdqConsServletExecuter.ACTION, new PdqConsServletExecuter());
  }

  //----------------------------------------------------------------------------
  public String getPluginName()
  {
    // This same constant is passed to the config constructor, so the plugin and its config always
    // report one name.
    return PdqConsPluginCreator.PLUGIN_NAME;
  }
//----------------------------------------------------------------------------
  public String getPluginVendor()
  {
    return "Tiani Spirit GmbH.";
  }
//----------------------------------------------------------------------------
  public String getPluginVersion()
  {
    return "1.0";
  }
//----------------------------------------------------------------------------
  @Override
  public EhrPatientRsp queryPatients(EhrPatientRq  clQueryRq)
  throws EhrException
  {
    // The one-argument overloads differ from the two-argument ones only in passing a null
    // transaction.
    return pdqQueryHandler().getQueryExec().execBase(clQueryRq, null);
  }
  //----------------------------------------------------------------------------
    @Override
    public EhrPatientRsp queryPatients(EhrPatientRq  clQueryRq, Transaction transaction)
    throws EhrException
    {
      // The caller's transaction is handed on, so the executor's work is recorded in it rather
      // than in none.
      return pdqQueryHandler().getQueryExec().execBase(clQueryRq, transaction);
    }
    //----------------------------------------------------------------------------
  @Override
  public EhrPatientRsp queryDblMngPatients(DblMngQuery clQueryRq)
  throws EhrException
  {
    // DblMngQuery requests go to a separate executor from plain requests, even though DblMngQuery
    // is itself an EhrPatientRq.
    return pdqQueryHandler().getQueryDBLMNGExec().execBase(clQueryRq, null);
  }
  //----------------------------------------------------------------------------
  @Override
  public EhrPatientRsp queryDblMngPatients(DblMngQuery clQueryRq, Transaction transaction)
  throws EhrException
  {
    return pdqQueryHandler().getQueryDBLMNGExec().execBase(clQueryRq, transaction);
  }
  //----------------------------------------------------------------------------
  private PdqQueryHandler pdqQueryHandler() throws EhrException
  {
    // The handler is looked up by this string on every call and cast; a handler of another type
    // under that key fails with ClassCastException.
    return ((PdqQueryHandler) getHandler("PdqQueryHandler"));
  }
  //----------------------------------------------------------------------------
}
