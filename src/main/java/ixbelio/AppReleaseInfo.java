/*
 * Supplies fixed release metadata to the ReleaseInfo base type by overriding each of its getters
 * to return a private static value set in this class. The main method passes this class to
 * JReleaseInfoViewer, which shows the values either as plain text or in its viewer.
 */
package ixbelio;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

/**
 * Implementation of the ReleaseInfo class.
 */
public class AppReleaseInfo extends ReleaseInfo {
    /**
     * Built from a millisecond count since the epoch; getBuildDate hands out this one shared,
     * mutable Date instance on every call.
     */
    private static java.util.Date buildDate = new java.util.Date(1522825382596L);

    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "IxbeLio";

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

    /**
     * Shows the release info as text when called with "-t", otherwise in the viewer.
     */
    public static void main(String[] args) throws Exception {
        // The length check runs first so an empty argument array falls to the viewer branch
        // instead of failing on args[0]; only an exact "-t" selects text output.
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
