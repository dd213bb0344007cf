/*
 * Runs one Patient Root C-FIND over TLS at SERIES level and prints each pending dataset. The
 * constructor configures the socket factory with key and trust stores, opens the association and
 * sends the query. The association is closed by the finished or warnErrorStatus callback, or by
 * the constructor's catch block if setup fails.
 */
package com.lanbelor.dicom.service.test;

import com.lanbelor.dicom.service.cfg.AEDataBase;
import com.lanbelor.dicom.service.cfg.DcmConnectSettings;
import com.lanbelor.dicom.service.cfg.DcmSSLSettings;
import com.lanbelor.dicom.service.scu.base.BaseScu;
import com.lanbelor.dicom.service.scu.find.BaseFindScu;
import com.lanbelor.dicom.service.scu.find.FindListener;
import com.lanbelor.dicom.service.util.DcmSrvSocketFac;

import java.io.IOException;

import org.dcm4che.data.Dataset;
import org.dcm4che.net.Association;
import org.dcm4che.net.Dimse;

public class TestFindScu implements FindListener {

    /**
     * Shared by the constructor and the callbacks; it is created with this as its listener so
     * results come back here.
     */
    private BaseFindScu findScu = null;

    public TestFindScu() {
        // Patient Root Query/Retrieve Information Model - FIND
        findScu = new BaseFindScu("1.2.840.10008.5.1.4.1.2.1.1", this);
        try {
            DcmSrvSocketFac sfac = new DcmSrvSocketFac();
            DcmSSLSettings sslCfg = new DcmSSLSettings();
            sslCfg.setKeyStorePassword("<store-password>");
            sslCfg.setKeyStoreURL("certs/identity.jks");
            sslCfg.setTrustStorePassword("<store-password>");
            sslCfg.setTrustStoreURL("certs/cacerts.jks");
            // TLS is configured on the factory before open, which receives the factory.
            sfac.initTLSConf(sslCfg);
            findScu.open(_setAEDataBase(), "SpiritFindScu", new DcmConnectSettings(), sfac);
            findScu.doFind(buildFindDs());
        } catch (Exception e) {
            // On failure the association is closed here; otherwise finished or warnErrorStatus
            // closes it.
            findScu.closeAssoc();
            e.printStackTrace();
        }
    }

    /**
     * Empty values are return keys the SCP fills in, and the name "*" matches every patient.
     */
    public Dataset buildFindDs() {
        Dataset findDS = BaseScu.getOf().newDataset();
        findDS.putXX(524370, "SERIES"); // (0008,0052) Query/Retrieve Level
        findDS.putPN(1048592, "*"); // (0010,0010) Patient's Name
        findDS.putXX(1048640, ""); // (0010,0040) Patient's Sex
        findDS.putXX(1048624, ""); // (0010,0030) Patient's Birth Date
        return findDS;
    }

    public static void main(String[] args) {
        new TestFindScu();
    }

    private AEDataBase _setAEDataBase() throws IOException {
        AEDataBase adata = new AEDataBase();
        // Single cipher suite offered for the TLS handshake.
        adata.setCipherSuitesStr("TLS_RSA_WITH_AES_128_CBC_SHA");
        adata.setHostname("pacs.example");
        adata.setPort(2355);
        adata.setAet("EHR_SPIRIT_TLS");
        return adata;
    }

    @Override
    public void finished() {
        findScu.closeAssoc();
    }

    @Override
    public void pendingResult(Dataset ds) {
        System.out.println("TestFindScu new ds ...............................................");
        try {
            ds.dumpDataset(System.out, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void warnErrorStatus(Association association, Dimse dimse) {
        findScu.closeAssoc();
    }
}
