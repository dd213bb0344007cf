/*
 * Supplies fixed release metadata for the application by overriding each ReleaseInfo getter to
 * return a private static field set when the class loads. The main method hands this class to a
 * JReleaseInfoViewer and picks its display mode from the command line.
 */
package lorletro;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

/**
 * Application release information.
 */
public class AppReleaseInfo extends ReleaseInfo {

    /*** Build date */
    private static Date buildDate = new Date(1522825499470L);

    /**
     * The returned Date is the single shared static instance, so a caller that mutates it changes
     * the build date seen by every later caller.
     */
    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    /*** Project name */
    private static String project = "SpiritHL7Validator";

    @Override
    public String getProject() {
        return project;
    }

    /*** Timestamp when the build was launched */
    private static String buildTimeStamp = "20180404-0904";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    /*** Copyright notice */
    private static String copyright = "Sample Vendor Inc.";

    @Override
    public String getCopyright() {
        return copyright;
    }

    /*** Support Mail address */
    private static String mail = "office@vendor.example";

    @Override
    public String getMail() {
        return mail;
    }

    /*** Application version */
    private static String version = "TS-3.2.0";

    /**
     * Each value here is a literal fixed in the source; none is read from the environment or a
     * file at run time.
     */
    @Override
    public String getVersion() {
        return version;
    }

    /*** Build revision */
    private static String buildRevision = "0";

    @Override
    public String getBuildRevision() {
        return buildRevision;
    }

    /*** Company */
    private static String company = "Sample Vendor Inc.";

    @Override
    public String getCompany() {
        return company;
    }

    /*** Host machine */
    private static String buildHost = "jenkins 10.10.8.68";

    @Override
    public String getBuildHost() {
        return buildHost;
    }

    /*** Number of the current build */
    private static String buildNumber = "909";

    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    /*** Application home page */
    private static String home = "http://www.vendor.example";

    @Override
    public String getHome() {
        return home;
    }

    /**
     * Show app info. Parameters: -t ; shows text only or void.
     *
     * @param args java.lang.String[]
     */
    public static void main(String[] args) throws Exception {
        // Only an exact first argument "-t" selects showText; no arguments, or anything else such
        // as "-T" or "-text", falls through to showInfo. Arguments after the first are ignored.
        if (args.length == 0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
