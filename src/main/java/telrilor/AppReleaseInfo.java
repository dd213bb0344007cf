/*
 * Supplies fixed build and vendor metadata to the release-info library by overriding each
 * ReleaseInfo getter to return a private static constant set when the class initializes. The main
 * method passes this class to the library's viewer, choosing text output or the viewer's info
 * display from the first command-line argument.
 */
package telrilor;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    /**
     * The same Date instance is handed back on every getBuildDate call rather than a new copy.
     */
    private static Date buildDate = new Date(1522825391459l);

    @Override
    public String getProject() {
        return project;
    }

    private static String project = "TelriLor";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String buildTimeStamp = "20180404-0903";

    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String copyright = "Example Vendor GmbH.";

    @Override
    public String getMail() {
        return mail;
    }

    private static String mail = "office@vendor.example";

    @Override
    public String getVersion() {
        return version;
    }

    private static String version = "TS-3.2.0";

    @Override
    public String getBuildRevision() {
        return buildRevision;
    }

    private static String buildRevision = "0";

    @Override
    public String getCompany() {
        return company;
    }

    private static String company = "Example Vendor GmbH.";

    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildHost = "jenkins 10.10.8.68";

    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String buildNumber = "909";

    @Override
    public String getHome() {
        return home;
    }

    private static String home = "http://www.vendor.example";

    public static void main(String[] args) throws Exception {

        // The length check must come first so that args[0] is never read from an empty array; with
        // no arguments the && short-circuits to the else branch, and "-x" also lands there.
        if (args.length != 0 && args[0].equals("-t")) {
            // The viewer receives the Class object rather than an instance.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
