/*
 * Retrieves an imaging document set from an XDS-I source and streams it into a caller-supplied
 * listener. The public retrieveImagingDocumentSet goes through the xdsiRetrieveExec executor,
 * which calls the private overload with the transaction. The private method resolves the retrieve
 * location and builds a stored query with the user's assertions plus an audit parameter. It then
 * loads the study, series and instance set through XDSConsConnector and passes the response stream
 * to the listener. The returned response is always empty; the image data reaches the caller only
 * through the listener.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.handler;

import com.lanbelor.adapter.config.SpiritXdsConsumerConnectionCfgBase;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRqUsrObj;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginAccess;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginCfg;
import com.lanbelor.ehr.base.plugin.affinityDomain.data.AffinityDomainCfgList;
import com.lanbelor.ehr.base.plugin.xdsCons.XdsConsPluginCfg;
import com.lanbelor.ehr.base.plugin.xdsCons.connector.XDSConsConnector;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsIRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.tool.XdsConsAuditTool;
import com.lanbelor.ehr.base.plugin.xdsCons.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.license.ihe.Profile;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.metadata.DicomSet;
import com.lanbelor.xds.query.stored.XdsStoredQuery;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.xdsi.XdsIFrameClientDto;

import java.io.InputStream;
import java.util.logging.Level;

import org.w3c.dom.Element;

public class XDSIRetrieveHandler extends EhrBasePluginHandler<XdsConsPluginCfg> {
    public final static String HANDLER_NAME = "XDSIRetrieveHandler";

    @Override
    protected String getHandlerName() {
        return HANDLER_NAME;
    }

    @Override
    protected Profile getLicenseProfile() {
        return Profile.XDS_I_b;
    }

    /**
     * Public entry point: it hands the request and listener to the executor, with null as the
     * third argument.
     */
    public EhrXdsIRetrRsp retrieveImagingDocumentSet(EhrXdsIRetrReq request, EhrXdsRetrieveListener retrieveListener) throws EhrException {
        return xdsiRetrieveExec.execBase(request, retrieveListener, null);
    }

    /**
     * Executor registered under "retrieveImagingDocumentSet" that forwards to the private overload
     * with the transaction it receives.
     */
    private SHandlerExecRspRqUsrObj<EhrXdsIRetrRsp, EhrXdsIRetrReq, EhrXdsRetrieveListener> xdsiRetrieveExec =
            new SHandlerExecRspRqUsrObj<EhrXdsIRetrRsp, EhrXdsIRetrReq, EhrXdsRetrieveListener>(this, "retrieveImagingDocumentSet") {
                @Override
                protected EhrXdsIRetrRsp exec(EhrXdsIRetrReq rq, EhrXdsRetrieveListener l, Transaction t) throws Exception {
                    return retrieveImagingDocumentSet(rq, l, t);
                }
            };


    private EhrXdsIRetrRsp retrieveImagingDocumentSet(EhrXdsIRetrReq rq, EhrXdsRetrieveListener retrieveListener,
                                    Transaction t) throws Exception {
        long start = System.currentTimeMillis();

        AffinityDomainPluginCfg affDomCfg = ((AffinityDomainPluginAccess)
                getSession().getPluginAccess("AffinityDomainPlugin")
        ).getAffDomCfg(t).getAffinityDomainCfg();

        // use the retrieveLocationUID if it is set, otherwise fall back to the retrieve AET
        XdsIFrameClientDto dto = rq.getRequestData();
        String retrieveLocationUID = dto.getRetrieveLocationUID();
        String aet = dto.getRetrieveAET();
        // A null or empty retrieveLocationUID is replaced by the retrieve AET. This changes the
        // request's own DTO, so the replaced value is the one that goes into the DicomSet below.
        if(retrieveLocationUID!=null && !(retrieveLocationUID.length()==0))
        {
            t.addInfo("retrieveLocationUID: " + retrieveLocationUID);
        }
        else
        {
            t.addInfo("No retrieveLocationUID found try to use AET " + aet);
            dto.setRetrieveLocationUID(aet);
        }

        AffinityDomainCfgList affDomCfgList = affDomCfg.getAffDomCfgList();

        String usedXdsCons = affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_usedXdsCons);
        String xdsPatId = dto.getPatientID();
        SpiritXdsConsumerConnectionCfgBase usedXdsConsConnCfg = affDomCfgList.getXdsConsCfg(usedXdsCons);
        t.addInfo("XdsQueryHandler.retrieveImagingDocumentSet: usedXdsCons= " + usedXdsCons);
        t.addInfo("XdsQueryHandler.retrieveImagingDocumentSet: usedXdsConsConnCfg= " + usedXdsConsConnCfg);
        // The user's assertions for the request's purpose of transaction become the security
        // tokens of the stored query.
        Element[] tokens = getSession().getUsr().getAllAssertions(rq.getPurposeOfTransaction());

        // The stored query for imaging retrieval is built from the selected consumer connection
        // over SOAP 1.2.
        XdsStoredQuery sQ = SpiritXdsConsumerConnectionCfgBase.createXdsStoredQueryForRetrieveImaging(usedXdsConsConnCfg, "SOAP 1.2 Protocol", tokens);

        // Unlike the multi-patient query, the audit parameter here carries the request's patient
        // id.
        XdsAuditParameter ap = XdsConsAuditTool.createXdsAuditParameter(getSession().getUsr(), xdsPatId);

        // Transfer syntaxes from the plugin configuration go into the DicomSet together with the
        // location, study, series, instance and home community ids.
        String []ts = getCfg().getStrgArrayValueFor(XdsConsPluginCfg.STR_XDSI_TS);

        DicomSet dicomSet = new DicomSet(dto.getRetrieveLocationUID(), dto.getStudyUID(), dto.getSeriesUID(), dto.getInstanceUID(),ts,dto.getHomeCommunityID());
        XdsSQRetrieveResult result = XDSConsConnector.loadFromXdsiSource(sQ, ap, dicomSet, t);
        InputStream wsStream = result.getDocResponse().getDocumentStream();
        // The stream is closed in finally, so it is released even if loadImage throws. The null
        // check keeps a missing stream from causing a second exception during close.
        try {
            // the stream from the WebService is loaded into the buffer of the given listener
            retrieveListener.loadImage(wsStream);
        } finally {
            if (wsStream != null) wsStream.close();
        }

        // The elapsed milliseconds since start are computed and logged only when FINEST logging is
        // on.
        if(t.shouldLog(Level.FINEST))
            t.addFinest("XdsQueryHandler.retrieveImagingDocumentSet: done in " + (System.currentTimeMillis() - start));

        return new EhrXdsIRetrRsp();
    }
}
