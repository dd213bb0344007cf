/*
 * Opens an association with calling AE title SPIRIT to the AE SPIRIT at localhost:2354, sends one
 * C-ECHO and prints success or failure; the finally block closes the association even when opening
 * threw.
 */
package com.lanbelor.dicom.service.test;

import com.lanbelor.dicom.service.cfg.AEDataBase;
import com.lanbelor.dicom.service.cfg.DcmConnectSettings;
import com.lanbelor.dicom.service.scu.echo.EchoScu;
import com.lanbelor.dicom.service.util.DcmSrvSocketFac;

import java.io.IOException;

public class TestEchoSCU {
    public static void main(String[] args) {
        EchoScu echo = new EchoScu();
        try {
            AEDataBase data = _setAEDataBase();
            echo.open(data, "SPIRIT", new DcmConnectSettings(), new DcmSrvSocketFac());
            if (echo.sendEcho()) System.out.println("Test C-Echo to " + data + "was success");
            else System.err.println("Test C-Echo to " + data + "failed");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            echo.closeAssoc();
        }
    }

    /**
     * Plain target with no cipher suites: host, port 2354 and AE title only.
     */
    private static AEDataBase _setAEDataBase() throws IOException {
        AEDataBase adata = new AEDataBase();
        adata.setHostname("localhost");
        adata.setPort(2354);
        adata.setAet("SPIRIT");
        return adata;
    }
}
