/*
 * Runs the release-info main with -t while System.out is redirected to a buffer, then compares the
 * text with one line per getter of a new AppReleaseInfo.
 */
package com.lanbelor.releaseinfo;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class AppReleaseInfoTest {

    @Test
    public void textViewPrintsTheValuesOfThePartsOwnReleaseInfo() throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush with UTF-8, decoded with the same charset below; the finally restores the real
        // System.out even when main throws.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            aldeza.AppReleaseInfo.main(new String[] {"-t"});
        } finally {
            System.setOut(original);
        }
        ReleaseInfo info = new aldeza.AppReleaseInfo();
        // Eleven "Label: value" lines joined by the platform line separator, plus one after the
        // last, so the printed text must end with a line break.
        String expected = String.join(System.lineSeparator(),
                "Project: " + info.getProject(),
                "Version: " + info.getVersion(),
                "Build Number: " + info.getBuildNumber(),
                "Build Revision: " + info.getBuildRevision(),
                "Build Date: " + info.getBuildDate(),
                "Build Time Stamp: " + info.getBuildTimeStamp(),
                "Build Host: " + info.getBuildHost(),
                "Company: " + info.getCompany(),
                "Copyright: " + info.getCopyright(),
                "Mail: " + info.getMail(),
                "Home: " + info.getHome()) + System.lineSeparator();
        assertEquals(expected, out.toString(StandardCharsets.UTF_8.name()));
        assertEquals("AldeZa", info.getProject());
    }
}
