/*
 * Supplies fixed release metadata, such as project, version, build number, build host and contact
 * details, by overriding each ReleaseInfo getter to return a private static field set when the
 * class loads. The main method passes this class to JReleaseInfoViewer and picks text or panel
 * output from its arguments.
 */
package selnerio;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    /**
     * Built from a fixed millisecond count, so every call returns this one shared Date instance.
     */
    private static Date buildDate = new Date(1522825455363L);
    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "SelneRio";
    @Override
    public String getProject() {
        return project;
    }

    /**
     * Held as separate text; nothing here derives it from buildDate, so editing one leaves the
     * other unchanged.
     */
    private static String buildTimeStamp = "20180404-0904";
    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor Inc.";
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

    private static String company = "Example Vendor Inc.";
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

    /**
     * Main method, prints release info in a swing panel
     * or text if called with arguments "-t" on console.
     */
    public static void main(String[] args) throws Exception {
        // Checking the length first sends an empty argument array to the else branch instead of
        // failing on args[0]; only an exact, case-sensitive "-t" selects text, and any later
        // arguments are ignored.
        if(args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view;
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else {
            JReleaseInfoViewer view;
            // Both branches build the viewer from the class object, not an instance, and differ
            // only in the method called.
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }


}
