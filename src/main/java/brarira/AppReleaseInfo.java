/*
 * Holds fixed release metadata for one project as static fields, exposes it through the
 * ReleaseInfo getter overrides, and lets main hand this class to JReleaseInfoViewer, which shows
 * the values in a window or as text.
 */
package brarira;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

/**
 * Every getter returns a fixed static value, and nothing is read at runtime.
 */
public class AppReleaseInfo extends ReleaseInfo {

    /**
     * A first argument of "-t" selects the text output. No argument, or any other argument, opens
     * the info view.
     */
    public static void main(String[] args) throws Exception {
        // The length test runs first, so && skips args[0] on an empty array; the match is exact
        // and case-sensitive, so "-T" opens the info view, and arguments after the first are
        // ignored.
        if (args.length != 0 && args[0].equals("-t")) {
            // The viewer receives the class, not an instance; both branches build it the same way
            // and differ only in the show call.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }

    /**
     * Build moment stored as epoch milliseconds.
     */
    private static Date buildDate = new Date(1522825407973L);

    @Override
    public Date getBuildDate() {
        // Returns the shared Date itself, so a caller that calls setTime on it changes the build
        // date every later call reports.
        return buildDate;
    }

    private static String project = "BrariRa";

    @Override
    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "20180404-0903";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor GmbH.";

    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@vendor.example";

    @Override
    public String getMail() {
        return mail;
    }

    private static String version = "TS-3.2.0";

    @Override
    public String getVersion() {
        return version;
    }

    private static String buildRevision = "0";

    @Override
    public String getBuildRevision() {
        return buildRevision;
    }

    private static String company = "Example Vendor GmbH.";

    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost = "jenkins 203.0.113.68";

    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "909";

    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.vendor.example";

    @Override
    public String getHome() {
        return home;
    }
}
