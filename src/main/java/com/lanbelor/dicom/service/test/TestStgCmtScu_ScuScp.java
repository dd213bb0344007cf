/*
 * Acts in both storage commitment roles. It starts an SCP on port 104 without SSL settings, bound
 * under DcmClientTest, to receive N-EVENT-REPORTs, then sends 30 storage commitment requests, each
 * on its own association to SpiritStore at localhost:2354 with calling AE title DcmClientTest.
 * Each request is built from a one-item map by DcmUtilities.saveStgCmt. When a report arrives, the
 * data stored for its Transaction UID is fetched, updated from the report, printed and removed.
 */
package com.lanbelor.dicom.service.test;

import com.lanbelor.dicom.service.cfg.AEDataBase;
import com.lanbelor.dicom.service.cfg.DcmConnectSettings;
import com.lanbelor.dicom.service.cfg.DcmScpServiceCfg;
import com.lanbelor.dicom.service.cfg.ScpBaseSettings;
import com.lanbelor.dicom.service.scp.base.SpiritScpBase;
import com.lanbelor.dicom.service.scp.stgcmt.StgCmtScp;
import com.lanbelor.dicom.service.scp.stgcmt.StgCmtScpNEventListener;
import com.lanbelor.dicom.service.scu.stgcmt.StgCmtItem;
import com.lanbelor.dicom.service.scu.stgcmt.StgCmtScu;
import com.lanbelor.dicom.service.util.DcmSrvSocketFac;
import com.lanbelor.dicom.service.util.DcmUtilities;
import com.lanbelor.dicom.service.util.MapStgCmtItems;
import com.lanbelor.dicom.service.util.SpiritLog;
import com.melvitro.log.base.Action;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.DcmServiceBase;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;

public class TestStgCmtScu_ScuScp extends DcmServiceBase implements StgCmtScpNEventListener {
    /**
     * One SCU instance, opened and closed again in each loop pass.
     */
    private StgCmtScu stgCmtScu = new StgCmtScu();

    public TestStgCmtScu_ScuScp() {

        SpiritLog.setFsSaveDir(new File("D:\\spirit_fs_logs"));
        SpiritScpBase scpBase = null;
        SpiritLog avLog = new SpiritLog(new Action("Start StgCmt TestDcmSrv "), "my first new scp try ....", "ScpBaseTest", "myTestDevice");
        try {
            avLog.addInfo("try to start the fucking server !!!");
            ScpBaseSettings s = new ScpBaseSettings();
            s.setPort(104);
            scpBase = new SpiritScpBase("myDevice", s, null, new DcmConnectSettings());
            scpBase.start(avLog);
            StgCmtScp stgCmtScp = new StgCmtScp("myDevice");
            stgCmtScp.setNEventListener(this);
            // The SCP is bound under the same title the SCU uses as its calling AE title.
            scpBase.bindServiceForAet("DcmClientTest", new DcmScpServiceCfg("StgCmt", null), stgCmtScp, avLog);
        } catch (Exception e) {
            // A failed SCP start is only printed; the request loop still runs.
            e.printStackTrace();
        }

        // 30 passes, each sending one item with the same SOP Instance UID and the CT Image Storage
        // class UID.
        for (int i = 0; i < 30; i++) {
            MapStgCmtItems map = new MapStgCmtItems();
            map.put("1.2.840.113619.2.55.1.1762528543.1821.971674685.671", new StgCmtItem("1.2.840.113619.2.55.1.1762528543.1821.971674685.671", "1.2.840.10008.5.1.4.1.1.2"));
            try {
                try {
                    AEDataBase aet = new AEDataBase("SpiritStore", "localhost", 2354, null);
                    stgCmtScu.open(aet, "DcmClientTest", new DcmConnectSettings(), new DcmSrvSocketFac());
                    stgCmtScu.sendStgCmt(DcmUtilities.saveStgCmt(map));

                } finally {
                    // Closes every association, even when open or send throws; the outer catch
                    // prints the error and the loop goes on.
                    stgCmtScu.closeAssoc();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stgCmtNEventReport(ActiveAssociation assoc, Dimse rq, Command rspCmd, Dataset ds, SpiritLog log) throws IOException, DcmServiceException {
        log.addInfo("testStgCmt ... stgCmtNEventReport ....");
        try {
            // (0008,1195) Transaction UID
            MapStgCmtItems map = DcmUtilities.getStoredScmData(ds.getString(528789));
            DcmUtilities.updateScmData(ds, map);
            printOut(ds, map);
            DcmUtilities.removeStgCmtData(ds.getString(528789));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the vm of the Failed SOP Sequence as the failure count, or that none failed when the
     * sequence is absent, then the stored map and the full dataset.
     */
    private void printOut(Dataset origDs, HashMap scmData) {
        // (0008,1198) Failed SOP Sequence, (0008,1195) Transaction UID
        if (origDs.get(528792) != null)
            System.out.println(origDs.get(528792).vm() + " items failed in NEventReport " + origDs.getString(528789));
        else System.out.println("no items failed in NEventReport " + origDs.getString(528789));
        System.out.println(scmData);
        System.out.println("\n\n\nDataset ........................................... ");
        try {
            origDs.dumpDataset(System.out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        new TestStgCmtScu_ScuScp();
    }

}
