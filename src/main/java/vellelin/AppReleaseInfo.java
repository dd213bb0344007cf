/*
 * Supplies fixed release metadata (build date, project, version, build number and host, vendor
 * contact) by overriding the ReleaseInfo getters, each of which returns a static field. The main
 * method passes this class to JReleaseInfoViewer, which displays the metadata either as text or
 * through its info display.
 */
package vellelin;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

/**
 * Release info.
 */

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Date(long) counts milliseconds since the epoch; getBuildDate hands out this one shared
     * instance rather than a copy.
     */
    private static Date buildDate   = new Date(1522825461170L);
    @Override
    public Date getBuildDate() { return buildDate; }

    private static String project   = "VelleLin";
    @Override
    public String getProject() { return project; }

    private static String buildTimeStamp   = "20180404-0904";
    @Override
    public String getBuildTimeStamp() { return buildTimeStamp; }

    private static String copyright   = "Example Vendor GmbH.";
    @Override
    public String getCopyright() { return copyright; }

    private static String mail   = "office@example-vendor.example";
    @Override
    public String getMail() { return mail; }

    private static String version   = "TS-3.2.0";
    @Override
    public String getVersion() { return version; }

    private static String buildRevision   = "0";
    @Override
    public String getBuildRevision() { return buildRevision; }

    private static String company   = "Example Vendor GmbH.";
    @Override
    public String getCompany() { return company; }

    private static String buildHost   = "jenkins 10.10.8.68";
    @Override
    public String getBuildHost() { return buildHost; }

    private static String buildNumber   = "909";
    @Override
    public String getBuildNumber() { return buildNumber; }

    private static String home   = "http://www.example-vendor.example";
    @Override
    public String getHome() { return home; }


    public static void main(String[] args) throws Exception {
        // The length check runs first, so args[0] is read only when an argument exists. Only an
        // exact "-t" picks the text output; no arguments or any other first argument falls through
        // to showInfo.
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
