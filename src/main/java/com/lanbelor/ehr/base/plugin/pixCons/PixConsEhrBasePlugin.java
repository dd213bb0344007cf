/*
 * Implements the PIX consumer plugin for one EHR session, serving both the external patient-id
 * query and the internal XDS patient-id lookup. Each query looks up the session's handler
 * registered as "PixQueryHandler", takes the matching executor from it, and runs execBase with the
 * request and transaction. The base class receives a new PixConsPluginCfg at construction.
 */
package com.lanbelor.ehr.base.plugin.pixCons;

import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.pixCons.data.EhrIntPixReq;
import com.lanbelor.ehr.base.plugin.pixCons.data.EhrIntPixRsp;
import com.lanbelor.ehr.base.plugin.pixCons.handler.PixQueryHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdReq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.melvitro.archive.log.transaction.Transaction;

final class PixConsEhrBasePlugin extends EhrBasePlugin<PixConsPluginCfg> implements PixConsPluginAccess, SpiritInt_PixConsPluginAccess
{

    PixConsEhrBasePlugin(EhrSessionBase session) throws Exception
    {
        super(new PixConsPluginCfg(), session);

    }

    public String getPluginName()
    {
        return PixConsPluginCreator.PLUGIN_NAME;
    }

    public String getPluginVendor()
    {
        return "Example Vendor";
    }

    public String getPluginVersion()
    {
        return "1.0";
    }

    // ###########################################################
    //      Plugin Access (external methods)
    // ###########################################################

    @Override
    public EhrPatIdRsp queryPatientIds(EhrPatIdReq rq) throws EhrException
    {
        // Passes a null transaction, so this form is the two-argument form with no transaction
        // supplied.
        return queryPatientIds(rq, null);
    }

    @Override
    public EhrPatIdRsp queryPatientIds(EhrPatIdReq rq, Transaction t) throws EhrException
    {
        // execBase already returns the executor's declared EhrPatIdRsp, so no cast is needed.
        return pixQueryHandler().getQueryPatientIdsExec().execBase(rq, t);
    }


    // ###########################################################
    //      Plugin Access (internal methods)
    // ###########################################################

    @Override
    public EhrIntPixRsp findXdsPatIDs(EhrIntPixReq rq, Transaction t) throws EhrException
    {
        // Uses the same handler lookup as queryPatientIds and only picks the XDS patient-id
        // executor instead.
        return pixQueryHandler().getFindXdsPatIdsExec().execBase(rq, t);
    }


    // ###########################################################
    //      private helper methods
    // ###########################################################

    private PixQueryHandler pixQueryHandler() throws EhrException
    {
        // The cast expects a PixQueryHandler under this name; any other type fails here with
        // ClassCastException.
        return (PixQueryHandler) getHandler("PixQueryHandler");
    }

}
