/*
 * Supplies fixed release metadata for one build through the getters of ReleaseInfo. Every value
 * sits in a static field, so all instances return the same values. main hands this class to
 * JReleaseInfoViewer and calls showText when the first argument is "-t", and showInfo otherwise.
 */
package galvivio;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Epoch milliseconds fixed when the class loads. The getter returns this shared Date object
     * itself, not a copy.
     */
    private static Date buildDate = new java.util.Date(1522825473705L);

    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "GalviVio";

    public String getProject() {
        return project;
    }

    private static String buildTimeStamp="20180404-0904";

    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor Ltd.";

    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@vendor.example";

    public String getMail() {
        return mail;
    }

    private static String version = "TS-3.2.0";

    public String getVersion() {
        return version;
    }

    private static String buildRevision = "0";

    public String getBuildRevision() {
        return buildRevision;
    }

    private static String company = "Example Vendor Ltd.";

    public String getCompany() {
        return company;
    }

    private static String buildHost = "buildserver 203.0.113.68";

    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "909";

    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.vendor.example";

    public String getHome() {
        return home;
    }

    public static void main(String args[]) throws Exception {
        // Checking the length first keeps an empty argument list from indexing args[0]. Any other
        // first argument, or none at all, leads to showInfo, and extra arguments are ignored.
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }

}
