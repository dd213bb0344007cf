/*
 * Sends one Modality Worklist C-FIND to TestWrkls at localhost:6104 without TLS. Each pending
 * result is printed and then a cancel is requested, so the SCP is asked to stop after the first
 * match. The association is closed in finished or warnErrorStatus, or in the constructor's catch
 * block when open or send throws.
 */
package com.lanbelor.dicom.service.test;

import com.lanbelor.dicom.service.cfg.AEDataBase;
import com.lanbelor.dicom.service.cfg.DcmConnectSettings;
import com.lanbelor.dicom.service.scu.base.BaseScu;
import com.lanbelor.dicom.service.scu.find.BaseFindScu;
import com.lanbelor.dicom.service.scu.find.FindListener;
import com.lanbelor.dicom.service.util.DcmSrvSocketFac;

import java.io.IOException;

import org.dcm4che.data.Dataset;
import org.dcm4che.net.Association;
import org.dcm4che.net.Dimse;

public class TestWrkListScu implements FindListener {

    /**
     * Shared by the constructor and the listener callbacks.
     */
    private BaseFindScu findScu = null;

    public TestWrkListScu() {
        // Modality Worklist Information Model - FIND
        findScu = new BaseFindScu("1.2.840.10008.5.1.4.31", this);

        try {
            findScu.open(_setAEDataBase(), "SpiritFindScu", new DcmConnectSettings(), new DcmSrvSocketFac());
            findScu.doFind(buildFindDs());
        } catch (Exception e) {
            findScu.closeAssoc();
            e.printStackTrace();
        }
    }

    /**
     * Empty values are return keys. "P*^N*" matches family names starting with P and given names
     * starting with N. Step-level keys go into one Scheduled Procedure Step Sequence item.
     */
    public Dataset buildFindDs() {
        Dataset findDS = BaseScu.getOf().newDataset();
        findDS.putXX(524370,"IMAGE"); // (0008,0052) Query/Retrieve Level
        findDS.putPN(1048592,"P*^N*"); // (0010,0010) Patient's Name
        findDS.putXX(1048640,""); // (0010,0040) Patient's Sex
        findDS.putXX(1048624,""); // (0010,0030) Patient's Birth Date
        findDS.putXX(524384,""); // (0008,0060) Modality
        findDS.putXX(524368,""); // (0008,0050) Accession Number
        findDS.putXX(2097165,""); // (0020,000D) Study Instance UID
        findDS.putXX(3280992,""); // (0032,1060) Requested Procedure Description
        Dataset sProcStep = BaseScu.getOf().newDataset();
        // (0040,0100) Scheduled Procedure Step Sequence
        findDS.putXX(4194560);
        findDS.get(4194560).addItem(sProcStep);
        // Station AE title, modality, and start and end date and time are requested per scheduled
        // step.
        sProcStep.putXX(4194305,""); // (0040,0001) Scheduled Station AE Title
        sProcStep.putXX(524384,""); // (0008,0060) Modality
        sProcStep.putXX(4194306,""); // (0040,0002) Scheduled Procedure Step Start Date
        sProcStep.putXX(4194307,""); // (0040,0003) Scheduled Procedure Step Start Time
        sProcStep.putXX(4194308,""); // (0040,0004) Scheduled Procedure Step End Date
        return findDS;
    }

    public static void main(String[] args) {
        new TestWrkListScu();
    }

    private AEDataBase _setAEDataBase() throws IOException {
        AEDataBase adata = new AEDataBase();
        adata.setHostname("localhost");
        adata.setPort(6104);
        adata.setAet("TestWrkls");
        return adata;
    }

    @Override
    public void finished() {
        findScu.closeAssoc();
    }

    @Override
    public void pendingResult(Dataset ds) {

        System.out.println("TestWrkListScu new ds ...............................................");
        try {
            // (0010,0020) Patient ID
            System.out.println("PatientID :" + ds.getString(1048608));
            ds.dumpDataset(System.out, null);
        } catch (Exception e) {
        	e.printStackTrace();
        }

        try {
            // Cancel errors are printed and not passed back to the find SCU.
            findScu.cancel();
        } catch (Exception e) {
        	e.printStackTrace();
        }

    }

    @Override
    public void warnErrorStatus(Association association, Dimse dimse) {
        // Closes on any warning or error status.
        findScu.closeAssoc();
    }
}
