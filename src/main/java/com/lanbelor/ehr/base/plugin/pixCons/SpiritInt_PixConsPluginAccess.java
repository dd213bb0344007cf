package com.lanbelor.ehr.base.plugin.pixCons;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.pixCons.data.EhrIntPixReq;
import com.lanbelor.ehr.base.plugin.pixCons.data.EhrIntPixRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

/** Interface for the Pix-Consumer communication.<br/><br/>
 *  This interface is dedicated only for internal services.
 *  Therefore it shall only be used from within internal services/handlers.<br/>
 **/

public interface SpiritInt_PixConsPluginAccess extends EhrBasePluginAccess
{

    /** Internal: find all XDS PIDs just based upon local PIDs
     **/
    EhrIntPixRsp findXdsPatIDs(EhrIntPixReq rq, Transaction t) throws EhrException;

}
