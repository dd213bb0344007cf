/*
 * Supplies fixed release data through getters over private static fields, in a subclass of
 * ReleaseInfo. Its main method passes the class to JReleaseInfoViewer for display. The values are
 * constants in the source, so every instance reports the same data, and a new release means
 * editing these fields.
 */
package elrano;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    /**
     * The long literal is milliseconds since the epoch, as Date(long) expects.
     */
    private static Date buildDate = new Date(1522825383121l);

    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "ElraNo";

    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "20180404-0903";

    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor Inc.";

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

    private static String company = "Example Vendor Inc.";

    public String getCompany() {
        return company;
    }

    private static String buildHost = "jenkins 10.10.8.68";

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

    /**
     * Shows the release info; with "-t" it is shown as text.
     * @param args program arguments.
     * @throws Exception on error
     */
    public static void main(String[] args) throws Exception {
        // The length test runs first, so an empty argument array never reaches args[0]. Only an
        // exact "-t" as the first argument selects the text view; any other argument falls through
        // to showInfo.
        if ((args.length != 0) && args[0].equals("-t")) {
            JReleaseInfoViewer t = new JReleaseInfoViewer(AppReleaseInfo.class);
            t.showText();
        } else {
            JReleaseInfoViewer t = new JReleaseInfoViewer(AppReleaseInfo.class);
            t.showInfo();
        }
    }
}
