/*
 * Runs a multi-patient XDS query, then looks up each patient it finds through PDQ and joins the
 * two results. The only way in is _xdsMPQExec, which calls _mpq. _mpq checks the user's
 * permission, reads the affinity-domain and plugin configuration to pick the consumer and source
 * connections, and hands the query to XDSConsConnector. That returns one patient content per
 * patient. _patientContentPDQ then sends one PDQ request per content in parallel threads. Finally
 * _mpq attaches each content to the PDQ patient whose XDS patient id matches it.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.handler;

import com.lanbelor.adapter.config.SpiritXdsConsumerConnectionCfgBase;
import com.lanbelor.adapter.config.BrineZaConnectionCfg;
import com.lanbelor.adapter.util.Hl7PatId;
import com.lanbelor.authorization.tool.AuthorizationTool;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginAccess;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginCfg;
import com.lanbelor.ehr.base.plugin.affinityDomain.data.AffinityDomainCfgList;
import com.lanbelor.ehr.base.plugin.pdqCons.thread.PdqThread;
import com.lanbelor.ehr.base.plugin.pdqCons.thread.PdqThreadRq;
import com.lanbelor.ehr.base.plugin.xdsCons.XdsConsPluginCfg;
import com.lanbelor.ehr.base.plugin.xdsCons.connector.XDSConsConnector;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsMPQ;
import com.lanbelor.ehr.base.plugin.xdsCons.mapper.EhrXdsDocValidator;
import com.lanbelor.ehr.base.plugin.xdsCons.tool.XdsConsAuditTool;
import com.lanbelor.ehr.base.tool.EhrBaseTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.generalpurpose.utils.thread.BaseMultiThread;
import com.lanbelor.generalpurpose.utils.thread.MultiThreadContainer;
import com.lanbelor.license.ihe.Profile;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * {@link MPQQueryHandler} implemented the IHE Profile MPQ.
 *
 */
public class MPQQueryHandler extends EhrBasePluginHandler<XdsConsPluginCfg> {
    /**
     * Returned by getHandlerName, so this string is the handler's name wherever the base class
     * uses it.
     */
    public final static String HANDLER_NAME = "MPQQueryHandler";

    @Override
    protected String getHandlerName() {
        return HANDLER_NAME;
    }

    @Override
    protected Profile getLicenseProfile() {
        return Profile.MPQ;
    }


    /**
     * Callers run the multi-patient query through this executor rather than calling _mpq directly.
     */
    public SHandlerExecRspRq<EhrPatientRsp, EhrXdsQArgsReq> getXdsMPQExec() {
        return _xdsMPQExec;
    }

    /**
     * Executor registered under "multiPatientQuery" that passes the request and its transaction
     * straight to _mpq.
     */
    private SHandlerExecRspRq<EhrPatientRsp, EhrXdsQArgsReq> _xdsMPQExec = new SHandlerExecRspRq<EhrPatientRsp, EhrXdsQArgsReq>(this, "multiPatientQuery") {
        @Override
        protected EhrPatientRsp exec(EhrXdsQArgsReq rq, Transaction t) throws Exception {
            return _mpq(rq, t);
        }
    };


    private EhrPatientRsp _mpq(EhrXdsQArgsReq rq, Transaction t) throws Exception {
        // The permission check runs before any configuration is read or any query is built, so a
        // user without document-query rights gets an exception and no traffic.
        _checkPermission(t);

        // The affinity-domain configuration belongs to another plugin of the same session, fetched
        // by the name "AffinityDomainPlugin". The cast throws ClassCastException if that access
        // object has another type.
        AffinityDomainPluginCfg affDomCfg = ((AffinityDomainPluginAccess)
                getSession().getPluginAccess("AffinityDomainPlugin")
        ).getAffDomCfg(t).getAffinityDomainCfg();
        AffinityDomainCfgList affDomCfgList = affDomCfg.getAffDomCfgList();

        XdsConsPluginCfg xdsConsCfg = getCfg();

        String usedXdsCons = affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_usedXdsCons, false);
        // The configured consumer name is the key that selects the consumer connection from the
        // affinity-domain list.
        SpiritXdsConsumerConnectionCfgBase xdsConsConnCfg = affDomCfgList.getXdsConsCfg(usedXdsCons);
        t.addInfo("XdsQueryHandler._mpq: usedXdsCons= " + usedXdsCons);

        //TODO XDS: in Mapper auslagern?
        String soapProto = "SOAP 1.2 Protocol";     // XDS.b (needed for MPQ - for XDS.a (stored query) give SOAP 1.1 Prot.
        String xdsQueryImpl = xdsConsCfg.getStringValueFor(XdsConsPluginCfg.STR_xdsQueryImpl);

        String usedXdsSrc = affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_usedXdsSrc);
        BrineZaConnectionCfg xdsSrcConnCfg = affDomCfgList.getXdsSrcCfg(usedXdsSrc);
        // The source connection is read only for its XDS domain id, which is handed to the
        // document validator as the local domain.
        String locXdsDom = xdsSrcConnCfg.getXdsDomainID();

        String locWorkDom = affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_localWorkingDom);
        boolean checkTBPermissions = xdsConsCfg.getBooleanValueFor(XdsConsPluginCfg.BOOL_checkTBPermissions);
        t.addInfo("XdsQueryHandler._mpq: checkTBPermissions= " + checkTBPermissions);

        // Other argument types are rejected with an EhrException before the cast below, so the
        // cast cannot fail.
        if (!(rq.getQueryArguments() instanceof XdsQArgsMPQ)) throw new EhrException(EhrExceptionCode.XDSCONS, "XdsQArgs must be of type XdsQArgsMPQ");
        XdsQArgsMPQ qArgs = (XdsQArgsMPQ)rq.getQueryArguments();

        String[] objType = qArgs.getDocumentObjectType();

        // if not objectType is set in the query, use the value given in the plugin config
        if (objType == null || objType.length == 0) {
            // The plugin's integer setting is mapped to an object-type array. It is written back
            // into qArgs, so the connector receives it as part of the request's own arguments.
            String[] defaultDocumentObjectType = xdsConsCfg.getDocumentObjectTypeForCfgValue(xdsConsCfg.getIntValueFor(XdsConsPluginCfg.INT_oddBehavior));
            qArgs.setDocumentObjectType(defaultDocumentObjectType);
            t.addInfo("XdsQueryHandler._mpq: documentObjectType not set -> setting as given in Cfg: " + EhrBaseTool.strgArryToString(defaultDocumentObjectType));
        }

        // The user's assertions for the request's purpose of transaction become the tokens carried
        // by the stored query.
        Element[] tokens = getSession().getUsr().getAllAssertions(rq.getPurposeOfTransaction());

        // The patient id is passed as null here, whereas the imaging retrieve passes the request's
        // patient id.
        XdsAuditParameter ap = XdsConsAuditTool.createXdsAuditParameter(getSession().getUsr(), null);
        EhrXdsDocValidator docValidator =
                new EhrXdsDocValidator(getSession(), usedXdsCons, locXdsDom, locWorkDom, false, checkTBPermissions, t);
        XdsQualifiedQuery sq = (XdsQualifiedQuery) SpiritXdsConsumerConnectionCfgBase.createXdsStoredQuery(xdsConsConnCfg, soapProto, tokens);
        ArrayList<PatientContentClientDto> pcs = XDSConsConnector.multiPatientQuery(sq, ap, qArgs, xdsQueryImpl, docValidator, t);

        //  XDS-Query finished
        t.addInfo("XdsQueryHandler._mpq: found '" + pcs.size() + "' patientContents ");

        // if there was no result from the query, an empty EhrPatientRsp is returned.
        if (pcs.size() == 1 && pcs.get(0).getPid() == null) {
            t.addInfo("XdsQueryHandler._mpq: patientContent is empty");
            return new EhrPatientRsp();
        }

        // use the gained patientContents and use them as "InputIdentifer"-PIDs for the PDQ-query
        EhrPatientRsp pdqRsp = _patientContentPDQ(pcs, t);

        // add the patientContent (PCPS) to each patient in the EhrPatientRsp from the PDQ-query.
        ArrayList<EhrPatientClientDto> pats = pdqRsp.getResponseData();

        t.addInfo("XdsQueryHandler._mpq: found '" + pats.size() + "' patients (with the xdsPatId of each patientContent) ");

        // Each PDQ patient's XDS PIDs are compared as XDS patient id strings against every
        // content's pid. For 2 patients with one XDS PID each and 3 contents, that is 6
        // comparisons. If several contents match, the last matching one in pcs is the one that
        // stays set.
        for (EhrPatientClientDto pat : pats) {
            ArrayList<EhrPIDClientDto> xdsPids = pat.getXDSPIDs();
            for (EhrPIDClientDto xdsPid : xdsPids) {
                String strgXdsId_PAT = Hl7PatId.createHl7PatIdFromPix(xdsPid).createXdsPatId();
                for (PatientContentClientDto pc : pcs) {
                    String strgXdsId_PC = Hl7PatId.createHl7PatIdFromPix(pc.getPid()).createXdsPatId();
                    if (strgXdsId_PAT.equals(strgXdsId_PC)) pat.setPatientContent(pc);
                }
            }
        }

        return pdqRsp;
    }


    /**
     * Builds one PDQ request per patient content, each filtering on exactly that content's pid,
     * and runs them all in parallel. It waits for every thread, then merges the first returned
     * patient of each usable response into one EhrPatientRsp.
     */
    private EhrPatientRsp _patientContentPDQ(ArrayList<PatientContentClientDto> pcs,
                                             Transaction t) throws EhrException, InterruptedException {

        EhrPatientRsp allPatRsp = new EhrPatientRsp();

        // using threads to send parallel requests to the PDQ
        MultiThreadContainer<PdqThreadRq, EhrPatientRsp> threadContainer =
                new MultiThreadContainer<PdqThreadRq, EhrPatientRsp>("PDQThreadContainer");
        for (PatientContentClientDto pc : pcs) {
            EhrPIDClientDto xdsPID = pc.getPid();

            if (t.shouldLogFinest()) t.addFinest("XdsQueryHandler._patientContentPDQ: creating PdqThread for PID:\n" + xdsPID);

            // The filter patient carries only the single XDS PID, so each PDQ query looks up one
            // patient.
            EhrPatientClientDto filterPat = new EhrPatientClientDto();
            filterPat.addPid(xdsPID);

            EhrPatientRq pdqRq = new EhrPatientRq(filterPat);
            PdqThreadRq pdqThreadRq = new PdqThreadRq(pdqRq, getSession(), false);
            PdqThread pdqThread = new PdqThread(pdqThreadRq, true);
            threadContainer.add(pdqThread);
        }

        // Blocks until every PDQ thread has finished. An interrupt while waiting propagates as
        // InterruptedException out of _mpq.
        threadContainer.waitForAll();

        // threads without a response or with a query error are skipped; the first patient of every other response is collected
        for (BaseMultiThread<PdqThreadRq, EhrPatientRsp> thread : threadContainer) {
            if (thread.getRsp() == null) {
                // The logged pid is read back from the request's filter patient, which holds the
                // one pid added when the thread was created.
                t.addWarn("PDQ Response is null for patient :" + thread.getRq().getPatRq().getRequestData().getPid().get(0));
                continue;
            }
            List<EhrPatientClientDto> patients = thread.getRsp().getResponseData();
            if (patients == null && thread.getRsp().getQueryError() != null) {
                t.addWarn("XdsQueryHandler._patientContentPDQ: thread query returns an error!");
                t.addWarn("XdsQueryHandler._patientContentPDQ: thread request: " + thread.getRq());
                t.addWarn("XdsQueryHandler._patientContentPDQ: thread error: " + thread.getRsp().getQueryError());
                continue;
            }
            // Only the first patient of each response is taken, since each thread queried a single
            // pid. The merged list follows the container's iteration order.
            allPatRsp.getResponseData().add(thread.getRsp().getResponseData().get(0));
        }

        return allPatRsp;
    }


    /**
     * Throws AUTHORIZATION__HAS_NO_XDSQ unless the session user has the document-query right. The
     * result is logged before the check in either case.
     */
    private void _checkPermission(Transaction t) throws EhrException {
        boolean hasDocumentQuery = new AuthorizationTool(getSession(), t).hasDocumentQuery();
        t.addInfo("XdsQueryHandler._checkPermission: hasDocumentQuery: " + hasDocumentQuery);
        if (!hasDocumentQuery) throw new EhrException(EhrExceptionCode.AUTHORIZATION__HAS_NO_XDSQ, "User has no permission to perfom an XDS-Query");
    }

}
