/*
 * Sends every file listed from a directory by C-STORE over one association to SpiritDcm at
 * localhost:2354. The directory is the first argument, or a fixed path when none is given. The
 * files are first added to a GroupedTsxInfo, which the CStoreScu is then built from. A failed file
 * is reported and skipped, and the finally block closes the association.
 */
package com.lanbelor.dicom.service.test;

import com.lanbelor.dicom.service.cfg.AEDataBase;
import com.lanbelor.dicom.service.cfg.DcmConnectSettings;
import com.lanbelor.dicom.service.scu.store.CStoreScu;
import com.lanbelor.dicom.service.util.DcmSrvSocketFac;
import com.lanbelor.dicom.service.util.GroupedTsxInfo;
import com.lanbelor.util.base.Utilities;

import java.io.File;
import java.util.ArrayList;

public class TestStoreScu {
    public static void main(String[] args) {
        ArrayList listFiles = new ArrayList();
        // Null or empty args fall back to the fixed directory.
        if (args != null && args.length > 0) {
            Utilities.convertDirToList(new File(args[0]), listFiles);
        }
        else
        {
            Utilities.convertDirToList(new File("F:\\inout\\img_archive\\CT 482"), listFiles);
        }
        GroupedTsxInfo groupedTsxInfo = new GroupedTsxInfo();
        try {
        	System.out.println("start to create GroupedTsxInfo ....");
            // If grouping throws, the error is printed and the SCU is still built from whatever
            // was added.
            groupedTsxInfo.addFileList(listFiles);
            System.out.println("end create GroupedTsxInfo ....");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        System.out.println("groupedTsxInfo >" + groupedTsxInfo.getMapClassUids());
        CStoreScu storeScu = new CStoreScu(groupedTsxInfo);
        try {
            try {
                // If opening fails, the method returns, but the outer finally still calls
                // closeAssoc.
                storeScu.open(new AEDataBase("SpiritDcm","localhost", 2354, null), "TestStoreScu", new DcmConnectSettings(), new DcmSrvSocketFac());
            }
            catch (Exception e)
            {
                System.err.println("Failed to open assoc to " + storeScu.getAeData());
                e.printStackTrace();
                return;
            }
            // Each file has its own try, so one failing file does not stop the rest.
            for (int i=0;i<listFiles.size();++i)
            {
                try {
                    storeScu.storeFile((File)listFiles.get(i));
                } catch (Exception e) {
                    System.err.println("Failed to send file >" + (File)listFiles.get(i));
                    e.printStackTrace();
                }
            }
        }
        finally {
            storeScu.closeAssoc();
        }
    }
}
