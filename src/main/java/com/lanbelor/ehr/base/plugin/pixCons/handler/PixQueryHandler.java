/*
 * Looks up a patient's cross-referenced identifiers through the affinity domain's PIX manager (IHE
 * ITI-9, HL7 v2.5 QBP^Q23). _queryPatientIds picks one usable given ID, sends it through
 * _sendPixQuery and merges the returned IDs into a copy of the given list, skipping any already
 * present. _findXdsPatIds builds on this to sort the IDs by XDS domain and calls the PIX manager
 * at most once per request. Domains are compared through _domId, which prefers the universal ID
 * over the namespace.
 */
package com.lanbelor.ehr.base.plugin.pixCons.handler;

import ca.uhn.hl7v2.model.v25.message.QBP_Q21;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.ehr.base.common.hl7.EhrHl7Client;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginAccess;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginCfg;
import com.lanbelor.ehr.base.plugin.pixCons.PixConsPluginCfg;
import com.lanbelor.ehr.base.plugin.pixCons.data.EhrIntPixReq;
import com.lanbelor.ehr.base.plugin.pixCons.data.EhrIntPixRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdReq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * PIX consumer (IHE ITI-9): asks the PIX manager of the affinity domain (usedPixQConn) with an HL7
 * v2.5 QBP^Q23 for the IDs cross-referenced to one of the patient's IDs.
 */
public class PixQueryHandler extends EhrBasePluginHandler<PixConsPluginCfg>
{
    public static final String HANDLER_NAME = "PixQueryHandler";


    protected String getHandlerName()
    {
        return HANDLER_NAME;
    }

    //---
    public SHandlerExecRspRq<EhrPatIdRsp, EhrPatIdReq> getQueryPatientIdsExec()
    {
        return _queryPatientIds;
    }

    public SHandlerExecRspRq<EhrIntPixRsp, EhrIntPixReq> getFindXdsPatIdsExec()
    {
        return _findXdsPatIds;
    }

    /**
     * Wraps the merged ID list returned by _queryPatientIds in the response DTO.
     */
    private SHandlerExecRspRq<EhrPatIdRsp, EhrPatIdReq> _queryPatientIds = new SHandlerExecRspRq<EhrPatIdRsp, EhrPatIdReq>(this, "queryPatientIds")
    {
        @Override
        protected EhrPatIdRsp exec(EhrPatIdReq rq, Transaction t) throws Exception
        {
            EhrPatIdRsp rsp = new EhrPatIdRsp();
            rsp.setResponseData(_queryPatientIds(rq.getRequestData(), t));
            return rsp;
        }
    };

    private SHandlerExecRspRq<EhrIntPixRsp, EhrIntPixReq> _findXdsPatIds = new SHandlerExecRspRq<EhrIntPixRsp, EhrIntPixReq>(this, "findXdsPatIds")
    {
        @Override
        protected EhrIntPixRsp exec(EhrIntPixReq rq, Transaction t) throws Exception
        {
            return _findXdsPatIds(rq, t);
        }
    };

    /**
     * The given IDs and those the PIX manager cross-references to the first given ID whose domain
     * is not in domsNotUsedForPixQ. Without such an ID the given IDs come back unchanged.
     */
    private ArrayList<EhrPIDClientDto> _queryPatientIds(ArrayList<EhrPIDClientDto> pids, Transaction t) throws Exception
    {
        // The result is a new list holding the given IDs first, so the caller's list is never
        // extended; the ID objects themselves are shared.
        ArrayList<EhrPIDClientDto> result = new ArrayList<EhrPIDClientDto>(pids);
        // Excluded domains are compared with _domId, so each config entry must match the universal
        // ID, or the namespace for IDs that have no universal ID.
        List<String> notUsed = Arrays.asList(getCfg().getStrgArrayValueFor(PixConsPluginCfg.STRA_domsNotUsedForPixQ));
        EhrPIDClientDto queryPid = null;
        for (EhrPIDClientDto pid : pids)
        {
            if (!notUsed.contains(_domId(pid)))
            {
                // Only the first usable ID is sent; any further usable IDs are not queried.
                queryPid = pid;
                break;
            }
        }
        if (queryPid == null)
        {
            t.addInfo("PixQueryHandler._queryPatientIds: no ID to query with in " + pids);
            return result;
        }

        // A returned ID is added only when no ID already in result has the same patient ID and
        // domain. For example, given 123@A, a reply of 123@A and 9@B adds only 9@B.
        for (EhrPIDClientDto found : _sendPixQuery(queryPid, t))
        {
            boolean known = false;
            for (EhrPIDClientDto pid : result)
            {
                known |= found.getPatientID().equals(pid.getPatientID()) && _domId(found).equals(_domId(pid));
            }
            if (!known)
            {
                result.add(found);
            }
        }
        return result;
    }

    /**
     * For each XDS domain of the request, the patient's IDs in it. The PIX manager is asked, once,
     * unless every domain already has an ID among the given ones (or perfPixQIfDomIdFound is set).
     */
    private EhrIntPixRsp _findXdsPatIds(EhrIntPixReq rq, Transaction t) throws Exception
    {
        HashMap<String, ArrayList<EhrPIDClientDto>> map = new HashMap<String, ArrayList<EhrPIDClientDto>>();
        ArrayList<EhrPIDClientDto> pids = rq.getPids();
        // Each XDS domain key of the request gets an entry; a domain with no ID ends up with an
        // empty list.
        for (String dom : rq.getXdsDomsMap().keySet())
        {
            ArrayList<EhrPIDClientDto> inDom = _inDomain(pids, dom);
            if (inDom.isEmpty() || rq.isPerfPixQIfDomIdFound())
            {
                // The identity check limits the request to at most one PIX query. After the first
                // query, pids refers to the merged list, so later domains reuse it. For example,
                // with domains A (ID given) and B (none), only B triggers the query, and A keeps
                // its given IDs unless perfPixQIfDomIdFound is set.
                if (pids == rq.getPids())
                {
                    pids = _queryPatientIds(rq.getPids(), t);
                }
                inDom = _inDomain(pids, dom);
            }
            map.put(dom, inDom);
        }
        return new EhrIntPixRsp(map);
    }

    //---
    private List<EhrPIDClientDto> _sendPixQuery(EhrPIDClientDto pid, Transaction t) throws Exception
    {
        AffinityDomainPluginCfg affDomCfg = ((AffinityDomainPluginAccess) getSession().getPluginAccess("AffinityDomainPlugin")).getAffDomCfg(t).getAffinityDomainCfg();

        QBP_Q21 qbp = new QBP_Q21();
        // The quickstart sets MSH to QBP^Q23 with processing ID P; the control ID in MSH-10
        // becomes the query tag.
        qbp.initQuickstart("QBP", "Q23", "P");
        Terser q = new Terser(qbp);
        q.set("QPD-1-1", getCfg().getStringValueFor(PixConsPluginCfg.STR_mqnIdentifier));
        q.set("QPD-1-2", getCfg().getStringValueFor(PixConsPluginCfg.STR_mqnText));
        q.set("QPD-1-3", getCfg().getStringValueFor(PixConsPluginCfg.STR_mqnCodSys));
        q.set("QPD-2", q.get("MSH-10"));
        // Only one CX is sent. Its authority components are added only when their Pix-query flags
        // are on.
        q.set("QPD-3-1", pid.getPatientID());
        EhrDomainClientDto dom = pid.getDomain();
        if (dom != null)
        {
            if (getCfg().getBooleanValueFor(PixConsPluginCfg.BOOL_useNameSpacePixQ)) q.set("QPD-3-4-1", dom.getAuthNamespaceID());
            if (getCfg().getBooleanValueFor(PixConsPluginCfg.BOOL_useAuthIDPixQ)) q.set("QPD-3-4-2", dom.getAuthUniversalID());
            if (getCfg().getBooleanValueFor(PixConsPluginCfg.BOOL_useAuthTypePixQ)) q.set("QPD-3-4-3", dom.getAuthUniversalIDType());
        }
        String[] returnDoms = getCfg().getStrgArrayValueFor(PixConsPluginCfg.STRA_selReturnDoms);
        // Each configured return domain goes into a QPD-4 repetition as the universal ID of the
        // assigning authority.
        for (int i = 0; i < returnDoms.length; i++)
        {
            q.set("QPD-4(" + i + ")-4-2", returnDoms[i]);
        }
        q.set("RCP-1", "I");

        Terser r = EhrHl7Client.sendAndReceive(qbp, affDomCfg, affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_usedPixQConn, true), t);
        String status = r.get("QAK-2");
        List<EhrPIDClientDto> found = new ArrayList<EhrPIDClientDto>();
        // NF yields an empty list. Any other non-OK status throws with the status and the ERR-8
        // text, so a failed PIX query aborts the caller, whereas PDQ reports the error inside its
        // response.
        if ("NF".equals(status))
        {
            return found;
        }
        if (!"OK".equals(status))
        {
            throw new EhrException(EhrExceptionCode.PLUGIN_EXEC, "PIX query answered " + status + ": " + r.get("ERR-8"));
        }
        // The PID-3 repetitions of the single QUERY_RESPONSE are read until one has no ID number.
        for (int i = 0; r.get("/QUERY_RESPONSE/PID-3(" + i + ")-1") != null; i++)
        {
            String cx = "/QUERY_RESPONSE/PID-3(" + i + ")";
            EhrDomainClientDto retDom = new EhrDomainClientDto();
            // Returned authority components are kept only when their return flags are on. Dropping
            // one changes what _domId yields, and with it the duplicate check and the domain
            // matching.
            if (getCfg().getBooleanValueFor(PixConsPluginCfg.BOOL_useNameSpaceRet)) retDom.setAuthNamespaceID(r.get(cx + "-4-1"));
            if (getCfg().getBooleanValueFor(PixConsPluginCfg.BOOL_useAuthIDRet)) retDom.setAuthUniversalID(r.get(cx + "-4-2"));
            if (getCfg().getBooleanValueFor(PixConsPluginCfg.BOOL_useAuthTypeRet)) retDom.setAuthUniversalIDType(r.get(cx + "-4-3"));
            EhrPIDClientDto retPid = new EhrPIDClientDto();
            retPid.setPatientID(r.get(cx + "-1"));
            retPid.setPatientIDType(r.get(cx + "-5"));
            retPid.setDomain(retDom);
            found.add(retPid);
        }
        t.addInfo("PixQueryHandler._sendPixQuery: " + found.size() + " IDs for " + pid.getPatientID());
        return found;
    }

    //---
    private static String _domId(EhrPIDClientDto pid)
    {
        EhrDomainClientDto dom = pid.getDomain();
        // An ID without a domain gets the empty string. Otherwise the universal ID wins; with no
        // universal ID the namespace is passed through String.valueOf, so a missing namespace
        // becomes the text "null".
        if (dom == null) return "";
        return dom.getAuthUniversalID() != null ? dom.getAuthUniversalID() : String.valueOf(dom.getAuthNamespaceID());
    }

    /**
     * Returns the IDs whose _domId equals dom exactly, in list order, as a new list; if none
     * match, the list is empty.
     */
    private static ArrayList<EhrPIDClientDto> _inDomain(List<EhrPIDClientDto> pids, String dom)
    {
        ArrayList<EhrPIDClientDto> inDom = new ArrayList<EhrPIDClientDto>();
        for (EhrPIDClientDto pid : pids)
        {
            if (dom.equals(_domId(pid))) inDom.add(pid);
        }
        return inDom;
    }
}
