/*
 * Supplies fixed release metadata to the release-info base class, with each overridden getter
 * returning its own private static value, and offers a command-line entry that hands this class to
 * a viewer. main picks the viewer's text output or its showInfo display from the first argument.
 */
package renvaro;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Built from a millisecond count since the epoch; the getter returns this same mutable Date,
     * so a caller that changes it changes what later callers see.
     */
    private static Date buildDate = new Date(1522825411480L);

    @Override
    public java.util.Date getBuildDate() {
        return buildDate;
    }

    private static String project = "RenvaRo";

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

    private static String home = "http://www.vendor.example";

    @Override
    public String getHome() {
        return home;
    }

    public static void main(String[] args) throws java.lang.Exception {
        // Any first argument other than exactly "-t" (case-sensitive), or no argument at all,
        // leads to showInfo; any later arguments are ignored.
        if (args.length == 0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
