/*
 * Holds fixed build metadata in static fields, each returned by an instance getter, and provides a
 * command-line entry point that hands this class to the release-info viewer for display. An exact
 * "-t" as the first argument selects the text view; any other call, including one with no
 * arguments, selects the info view.
 */
package zendevia;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo {

    /**
     * The build date is stored as fixed epoch milliseconds, so every run reports the same moment.
     */
    private static Date buildDate = new Date(1522825428266l);
    public Date getBuildDate() { return buildDate; }
    
    private static String project = "ZendeVia";
    public String getProject() { return project; }

    private static String buildTimeStamp = "20180404-0903";
    public String getBuildTimeStamp() { return buildTimeStamp; }

    private static String copyright = "Example Vendor GmbH.";    
    public String getCopyright() { return copyright; }

    private static String mail = "office@vendor.example";
    public String getMail() { return mail; }

    private static String version = "TS-3.2.0";
    public String getVersion() { return version; }

    private static String buildRevision = "0";
    public String getBuildRevision() { return buildRevision; }

    private static String company = "Example Vendor GmbH.";
    public String getCompany() { return company; }

    private static String buildHost = "jenkins 10.10.8.68";
    public String getBuildHost() { return buildHost; }

    private static String buildNumber = "909";    
    public String getBuildNumber() { return buildNumber; }

    private static String home = "http://www.vendor.example";
    public String getHome() { return home; }

    public static void main(String []args) throws Exception {

        // The length check runs first so that args[0] is never read from an empty array.
        if(args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else {
            // Unknown flags, extra arguments and an empty argument list all end up here.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }    
}
