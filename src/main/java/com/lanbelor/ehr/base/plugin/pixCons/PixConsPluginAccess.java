package com.lanbelor.ehr.base.plugin.pixCons;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdReq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.melvitro.archive.log.transaction.Transaction;

/** Interface for the Pix-Consumer communication.<br/><br/>
 */

public interface PixConsPluginAccess extends EhrBasePluginAccess
{

    /** queryPatientIds() WITHOUT a Transaction
     *                    -> no transaction is passed on
     **/
    EhrPatIdRsp queryPatientIds(EhrPatIdReq rq) throws EhrException;

    /** queryPatientIds() WITH a Transaction
     *                    -> using given Transaction parameter
     **/
    EhrPatIdRsp queryPatientIds(EhrPatIdReq rq, Transaction t) throws EhrException;
}
