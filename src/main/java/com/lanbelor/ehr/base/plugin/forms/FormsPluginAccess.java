/*
 * Declares the form operations the forms plugin offers beyond EhrBasePluginAccess: query,
 * retrieve, submit and archive. Each takes its own request type and returns the matching response
 * type. Every operation comes in two forms, one taking a Transaction and one without;
 * FormsEhrBasePlugin implements the second by passing null.
 */
package com.lanbelor.ehr.base.plugin.forms;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

public interface FormsPluginAccess extends EhrBasePluginAccess
{
  /**
   * Failures of any operation reach the caller as EhrException.
   */
  public QueryFormRsp queryForm(QueryFormRq req, Transaction trans) throws EhrException;

  public QueryFormRsp queryForm(QueryFormRq req) throws EhrException;
  
  public RetrieveFormRsp retrieveForm(RetrieveFormRq req, Transaction trans) throws EhrException;

  public RetrieveFormRsp retrieveForm(RetrieveFormRq req) throws EhrException;
  
  public SubmitFormRsp submitForm(SubmitFormRq req, Transaction trans) throws EhrException;

  public SubmitFormRsp submitForm(SubmitFormRq req) throws EhrException;
  
  public ArchiveFormRsp archiveForm(ArchiveFormRq req, Transaction trans) throws EhrException;

  public ArchiveFormRsp archiveForm(ArchiveFormRq req) throws EhrException;

}
