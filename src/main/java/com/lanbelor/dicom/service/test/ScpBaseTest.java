/*
 * Starts a TLS DICOM SCP and binds MPPS, worklist, C-FIND query, storage commitment and C-STORE
 * services under one called AE title, with this object as the listener for every service. Settings
 * are built first, then the base is started, then each service is created, given its listener and
 * bound. Every callback only writes a log line. The two C-FIND callbacks return a response object
 * that sends no matches and only sets the final status, Success or Cancel.
 */
package com.lanbelor.dicom.service.test;

import com.lanbelor.dicom.service.cfg.DcmConnectSettings;
import com.lanbelor.dicom.service.cfg.DcmSSLSettings;
import com.lanbelor.dicom.service.cfg.DcmScpServiceCfg;
import com.lanbelor.dicom.service.cfg.ScpBaseSettings;
import com.lanbelor.dicom.service.scp.base.SpiritScpBase;
import com.lanbelor.dicom.service.scp.mpps.MppsScp;
import com.lanbelor.dicom.service.scp.mpps.MppsScpListener;
import com.lanbelor.dicom.service.scp.qrscp.QRScp;
import com.lanbelor.dicom.service.scp.qrscp.QRScpListener;
import com.lanbelor.dicom.service.scp.stgcmt.StgCmtScp;
import com.lanbelor.dicom.service.scp.stgcmt.StgCmtScpNActionListener;
import com.lanbelor.dicom.service.scp.store.StoreScp;
import com.lanbelor.dicom.service.scp.store.StoreScpListener;
import com.lanbelor.dicom.service.scp.wrklist.WrkListScp;
import com.lanbelor.dicom.service.scp.wrklist.WrkListScpListener;
import com.lanbelor.dicom.service.util.SpiritLog;
import com.melvitro.log.base.Action;

import java.io.File;
import java.io.IOException;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Status;
import org.dcm4che.dict.Tags;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.Association;
import org.dcm4che.net.DcmServiceBase;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;
import org.dcm4che.net.DimseListener;

public class ScpBaseTest implements StoreScpListener, MppsScpListener, WrkListScpListener, QRScpListener, StgCmtScpNActionListener {
    /**
     * Called AE title under which all five services are bound.
     */
    private String called = "EHR_SPIRIT_TLS";

    /**
     * Device name passed to the base and to every service constructor except StgCmtScp, which
     * receives a literal string.
     */
    private String device = "myTestDevice";

    /**
     * Sets the static log save directory before startSCP creates its log, then starts the server;
     * the returned base is discarded.
     */
    public ScpBaseTest() {
        SpiritLog.setFsSaveDir(new File("D:\\spirit_fs_logs"));
        startSCP();
    }

    /**
     * Returns null if the SpiritScpBase constructor throws, or a started but only partly bound
     * base if a later step throws; in both cases the error is logged and the finally block writes
     * avLog.
     */
    private SpiritScpBase startSCP() {
        SpiritScpBase scpBase = null;
        SpiritLog avLog = new SpiritLog(new Action("Start fucking new DcmSrv "), "my first new scp try ....", "ScpBaseTest", "myTestDevice");
        try {
            avLog.addInfo("try to start the fucking server !!!");
            ScpBaseSettings scpCfg = new ScpBaseSettings();
            DcmConnectSettings cCfg = new DcmConnectSettings();
            DcmSSLSettings sslCfg = new DcmSSLSettings();
            // Splitting on commas gives a one-element array here; a comma-separated string would
            // configure several suites.
            scpCfg.setCipherSuites("TLS_RSA_WITH_AES_128_CBC_SHA".split(","));
            sslCfg.setKeyStorePassword("<store-password>");
            sslCfg.setKeyStoreURL("certs/identity.jks");
            sslCfg.setTrustStorePassword("<store-password>");
            sslCfg.setTrustStoreURL("certs/cacerts.jks");
            scpBase = new SpiritScpBase(device, scpCfg, sslCfg, cCfg);
            // The base is started before any binding, so each service is attached to a running
            // base.
            scpBase.start(avLog);

            // Each service gets its listener before it is bound, so requests arriving right after
            // binding reach this object.
            MppsScp mppsScp = new MppsScp(device);
            mppsScp.addListener(this);
            scpBase.bindServiceForAet(called, new DcmScpServiceCfg("Mpps", null), mppsScp, avLog);

            WrkListScp wrkListScp = new WrkListScp(device);
            wrkListScp.setListener(this);
            scpBase.bindServiceForAet(called, new DcmScpServiceCfg("WrkList", null), wrkListScp, avLog);

            QRScp qRScp = new QRScp(device);
            qRScp.setListener(this);
            scpBase.bindServiceForAet(called, new DcmScpServiceCfg("C-Find", null), qRScp, avLog);

            StgCmtScp stgCmtScp = new StgCmtScp("device");
            stgCmtScp.setNActionListener(this);
            scpBase.bindServiceForAet(called, new DcmScpServiceCfg("StgCmt", null), stgCmtScp, avLog);

            StoreScp storeScp = new StoreScp(device);
            storeScp.setListener(this);
            scpBase.bindServiceForAet(called, new DcmScpServiceCfg("C-Store", null), storeScp, avLog);
        } catch (Exception e) {
            avLog.addError(e.getMessage(), e);
            e.printStackTrace();
            // The finally block still runs before this return, so the error entry is written out.
            return scpBase;
        } finally {
            avLog.log();
        }
        return scpBase;
    }

    @Override
    public void doCStore(ActiveAssociation activeAssoc, Dimse rq, Command rspCmd, SpiritLog log) throws IOException, DcmServiceException {
        // Only logs the Affected SOP Instance UID; rspCmd is left unchanged.
        log.addInfo("################## doCStore ################## " + rq.getCommand().getAffectedSOPInstanceUID());
    }

    @Override
    public void mppsDoNCreate(ActiveAssociation assoc, Dimse rq, Command rspCmd, Dataset ds, String iuid, SpiritLog log) throws IOException, DcmServiceException {
        log.addInfo("################## mppsDoNCreate ################## " + iuid);
    }

    @Override
    public void mppsDoNSet(ActiveAssociation assoc, Dimse rq, Command rspCmd, Dataset ds, String iuid, SpiritLog log) throws IOException, DcmServiceException {
        log.addInfo("################## mppsDoNSet ################## " + iuid);
    }

    @Override
    public void stgCmtDoNAction(ActiveAssociation assoc, Dimse rq, Command rspCmd, Dataset ds, SpiritLog log) throws IOException, DcmServiceException {
        log.addInfo("################## stgCmtDoNAction ################## ");
    }

    @Override
    public DcmServiceBase.MultiDimseRsp wrkListDoCFind(ActiveAssociation assoc, Dimse rq, Command rspCmd, Dataset ds, SpiritLog log) throws IOException, DcmServiceException {
        log.addInfo("################## wrkListDoCFind ################## ");
        // A new response object per request keeps each query's cancel flag separate.
        return new MultiCFindRsp();
    }

    @Override
    public DcmServiceBase.MultiDimseRsp qRDoCFind(ActiveAssociation assoc, Dimse rq, Command rspCmd, Dataset ds, SpiritLog log) throws IOException, DcmServiceException {
        log.addInfo("################## qRDoCFind ################## ");
        return new MultiCFindRsp();
    }

    // Answers a C-FIND without matches, or with Cancel status once a C-CANCEL was received.
    private class MultiCFindRsp implements DcmServiceBase.MultiDimseRsp {

        /**
         * Written by the cancel listener and read by next, so a C-CANCEL received mid-query
         * changes the final status.
         */
        private boolean canceled = false;

        /**
         * Returns a fresh listener on each call; any DIMSE delivered to it sets canceled, whatever
         * its command type.
         */
        public DimseListener getCancelListener() {
            return new DimseListener() {
                public void dimseReceived(Association assoc, Dimse dimse) {
                    canceled = true;
                }
            };
        }

        /**
         * Always returns null, so no match dataset is ever sent; only the final status differs.
         * 65024 is 0xFE00.
         */
        public Dataset next(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws DcmServiceException {
            if (canceled) {
                // (0000,0900) Status = Cancel (FE00H)
                rspCmd.putUS(Tags.Status, 65024);

                return null;
            }
            // putUS is the only call that can throw here.
            try {
                // (0000,0900) Status = Success
                rspCmd.putUS(Tags.Status, 0);

                return null;
            } catch (Exception e) {
                // Processing Failure (0110H)
                throw new DcmServiceException(Status.ProcessingFailure, e);
            }
        }

        /**
         * No resources are held, so there is nothing to free.
         */
        public void release() {
        }
    }

    /**
     * The constructor does all the work.
     */
    public static void main(String[] args) {
        new ScpBaseTest();
    }
}
