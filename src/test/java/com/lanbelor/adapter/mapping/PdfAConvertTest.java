/*
 * Checks that PdfAConvert, run without a license key, logs an error, returns the input bytes
 * unchanged and leaves no temporary files behind.
 */
package com.lanbelor.adapter.mapping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfAConvertTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void withoutLicenceTheConverterRefusesAndThePdfComesBackUnchanged() throws Exception {
        final List<String> errors = new ArrayList<String>();
        // The anonymous subclass records every error message and still passes it on, so the first
        // one can be checked after the call.
        ArchiveLogMessage log = new ArchiveLogMessage(new Action("PdfA"), "test") {
            @Override
            public void addError(String msg) {
                errors.add(msg);
                super.addError(msg);
            }
        };
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes("US-ASCII");
        String oldHome = System.getProperty("user.home");
        // Pointing user.home at the temporary folder keeps the converter away from any key in the
        // real home. It also puts its working files where the test counts them.
        System.setProperty("user.home", home.getRoot().getAbsolutePath());
        try {
            assertArrayEquals(pdf, new PdfAConvert().convert(pdf, log));
        } finally {
            // Restored in finally so that a failing conversion does not leave user.home changed
            // for later tests.
            System.setProperty("user.home", oldHome);
        }
        assertTrue(errors.toString(), errors.get(0).startsWith("No valid license key found"));
        File tmp = new File(home.getRoot(), ".Acme-Vendor/tmp");
        // Files.list throws when the folder doesn't exist, so the converter must have created it
        // and then emptied it.
        assertEquals("temporary files are removed", 0, Files.list(tmp.toPath()).count());
    }
}
