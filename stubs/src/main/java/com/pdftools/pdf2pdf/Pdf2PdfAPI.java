/*
 * STAND-IN for PDF Tools' Pdf2PdfAPI (a native, licensed PDF-to-PDF/A converter that no registry
 * serves). It is not rebuilt: this class holds only the members 013's PdfAConvert calls, and no
 * licence key is available here, so every conversion is refused with an error code of the
 * library's "no valid licence key" range and a report saying so. No output file is written.
 */
package com.pdftools.pdf2pdf;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Pdf2PdfAPI {

    /** An error code of the range PdfAConvert reads as "No valid license key found". */
    private static final int NO_VALID_LICENSE = -1978531840;

    private int compliance;

    private int errorCode;

    private boolean reportSummary;

    public void setCompliance(int compliance) {
        this.compliance = compliance;
    }

    public int getCompliance() {
        return compliance;
    }

    public void setReportSummary(boolean reportSummary) {
        this.reportSummary = reportSummary;
    }

    public void setPostAnalyze(boolean postAnalyze) {
    }

    /** Refuses: there is no licence key. Writes the report file when a summary was asked for. */
    public boolean convert(String inputFile, String password, String outputFile, String reportFile) {
        errorCode = NO_VALID_LICENSE;
        if (reportSummary && reportFile != null && !reportFile.isEmpty()) {
            try (FileOutputStream out = new FileOutputStream(reportFile)) {
                out.write(("No valid license key: " + inputFile + " was not converted.\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                errorCode = -2143223550;
            }
        }
        // Every conversion fails in this stub and no output file is written, unlike the library,
        // which converts the input to PDF/A and returns true on success.
        return false;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void destroyObject() {
    }

    public static void terminate() {
    }
}
