/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a private static
 * field set once when the class loads, and offers a command-line entry point that passes this
 * class to JReleaseInfoViewer for display.
 */
package alvotia;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    /**
     * Holds the given count of milliseconds since the epoch; getBuildDate hands back this same
     * mutable Date on every call, so changes a caller makes to it show up in later calls.
     */
    private static Date buildDate = new Date (1522825450793L);
    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "AlvoTia";
    @Override
    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "20180404-0904";
    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Acme Medical GmbH.";
    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@acme-medical.example";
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

    private static String company = "Acme Medical GmbH.";
    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost = "jenkins 10.10.8.68";
    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "909";
    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.acme-medical.example";
    @Override
    public String getHome() {
        return home;
    }

    public static void main(String[] args) throws Exception {
        // Only an exact, case-sensitive "-t" as the first argument selects showText; no arguments
        // or any other first argument falls through to showInfo, and later arguments are ignored.
        if (args.length == 0 || !args[0].equals("-t")) {
            // The viewer is given the class object, not an instance.
            JReleaseInfoViewer view = new JReleaseInfoViewer (AppReleaseInfo.class);
            view.showInfo ();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer (AppReleaseInfo.class);
            view.showText ();
        }
    }
}
