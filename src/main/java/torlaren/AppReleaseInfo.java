/*
 * Supplies fixed release metadata by overriding each getter of the ReleaseInfo base class with a
 * value held in a private static field, so every instance reports the same data. The main method
 * passes this class to JReleaseInfoViewer and calls either showText or showInfo, chosen by the
 * first argument.
 */
package torlaren;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {


    /**
     * Built from a fixed millisecond count since the epoch, and the same Date object is returned
     * on every call.
     */
    private static Date buildDate = new Date(1522825458803L);

    @Override
    public Date getBuildDate() {
        return buildDate;
    }


    private static String project = "TorlaRen";

    @Override
    public String getProject() {
        return project;
    }


    /**
     * Held as its own string rather than computed from buildDate.
     */
    private static String buildTimeStamp = "20180404-0904";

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
     * If the first parameter is -t, the output is displayed as text.
     */
    public static void main(String[] args) throws Exception {
        // The length check runs first so an empty argument array is never indexed; for example
        // "-t" takes this branch, while "-x" or no argument falls to the else branch.
        if(args.length != 0 && args[0].equals("-t")) { // display text
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
