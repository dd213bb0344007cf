/*
 * Implements the forms plugin on top of EhrBasePlugin. The constructor hands a fresh
 * FormsPluginCfg and the session to the base class, then registers a FormsServletExecuter with the
 * session under its action key. Each form operation (query, retrieve, submit, archive) looks up
 * the handler registered as "FormHandler", takes that operation's executor from it and runs
 * execBase on the request. Every operation has two overloads, and the one without a transaction
 * passes null in its place.
 */
package com.lanbelor.ehr.base.plugin.forms;

import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRsp;
import com.lanbelor.ehr.base.plugin.forms.handler.FormHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

final class FormsEhrBasePlugin extends EhrBasePlugin<FormsPluginCfg> implements FormsPluginAccess
{
  FormsEhrBasePlugin(EhrSessionBase myEhrSession) throws Exception
  {
    super(new FormsPluginCfg(), myEhrSession);

    // Registration runs only after the base constructor has returned, so if super throws, no
    // executer is added to the session.
    myEhrSession.addServletExecuter(FormsServletExecuter.ACTION, new FormsServletExecuter());
  }

  public String getPluginName()
  {
    return FormsPluginCreator.PLUGIN_NAME;
  }

  public String getPluginVendor()
  {
    return "Example Vendor GmbH";
  }

  public String getPluginVersion()
  {
    return "1.0";
  }

  /**
   * The handler is looked up by name on every call rather than cached. If the object registered
   * under "FormHandler" is not a FormHandler, the cast throws ClassCastException.
   */
  private FormHandler getFormHandler() throws EhrException
  {
    return (FormHandler) this.getHandler("FormHandler");
  }

  /**
   * execBase already returns the matching response type, so its result is returned without a
   * cast.
   */
  public QueryFormRsp queryForm(QueryFormRq req, Transaction trans) throws EhrException
  {
    return getFormHandler().getQueryFormExec().execBase(req, trans);
  }

  /**
   * Uses the same executor as the two-argument overload but passes a null transaction.
   */
  public QueryFormRsp queryForm(QueryFormRq req) throws EhrException
  {
    return getFormHandler().getQueryFormExec().execBase(req, null);
  }

  public RetrieveFormRsp retrieveForm(RetrieveFormRq req, Transaction trans) throws EhrException
  {
    return getFormHandler().getRetrieveFormExec().execBase(req, trans);
  }

  public RetrieveFormRsp retrieveForm(RetrieveFormRq req) throws EhrException
  {
    return this.getFormHandler().getRetrieveFormExec().execBase(req, null);
  }

  public SubmitFormRsp submitForm(SubmitFormRq req, Transaction trans) throws EhrException
  {
    return getFormHandler().getSubmitFormExec().execBase(req, trans);
  }

  public SubmitFormRsp submitForm(SubmitFormRq req) throws EhrException
  {
    return getFormHandler().getSubmitFormExec().execBase(req, null);
  }

  public ArchiveFormRsp archiveForm(ArchiveFormRq req, Transaction trans) throws EhrException
  {
    return getFormHandler().getArchiveFormExec().execBase(req, trans);
  }

  public ArchiveFormRsp archiveForm(ArchiveFormRq req) throws EhrException
  {
    return this.getFormHandler().getArchiveFormExec().execBase(req, null);
  }

}
