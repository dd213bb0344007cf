/*
 * Lets other code run patient queries through the plugin without seeing its package-private class.
 * Each query kind comes in two forms: with a caller-supplied transaction and without one.
 */
package com.lanbelor.ehr.base.plugin.pdqCons;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.pdqCons.data.DblMngQuery;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.melvitro.archive.log.transaction.Transaction;

public interface PdqConsPluginAccess extends EhrBasePluginAccess
{

  /**
   * The implementation sends a null transaction to the executor for this form.
   */
  EhrPatientRsp queryPatients(EhrPatientRq clQueryRq) throws EhrException;
//----------------------------------------------------------------------------
  EhrPatientRsp queryPatients(EhrPatientRq clQueryRq, Transaction transaction) throws EhrException;
  //----------------------------------------------------------------------------
  EhrPatientRsp queryDblMngPatients(DblMngQuery clQueryRq) throws EhrException;
  //----------------------------------------------------------------------------
  EhrPatientRsp queryDblMngPatients(DblMngQuery clQueryRq, Transaction transaction) throws EhrException;
  //----------------------------------------------------------------------------
}
