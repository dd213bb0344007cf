/*
 * Supplies fixed build and release metadata by overriding each getter of the ReleaseInfo base so
 * it returns a private static field set once at class load. The main method passes this class to
 * JReleaseInfoViewer, which shows the metadata either in its info view or, with the -t flag, as
 * plain text.
 */
package selbevia;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Holds a fixed millisecond count, and every call returns this same Date object, so a caller
     * that mutates it changes what later calls see.
     */
    private static Date buildDate = new Date(1522825418649L);
    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "SpiritHL7Configuration";
    @Override
    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "20180404-0903";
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

    private static String buildHost = "jenkins 10.10.8.68";
    @Override
    public String getBuildHost() {
        return buildHost;
    }

    /**
     * Kept as a string, like the revision, so callers get the text as written rather than a
     * number.
     */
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

    public static void main(String[] args) throws Exception
    {
       // The length check must come first so args[0] is never read from an empty array. Only an
       // exact first argument of -t selects text, so -T or --t still open the info view, and later
       // arguments are ignored.
       if (args.length == 0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
       } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
       }
    }
}
