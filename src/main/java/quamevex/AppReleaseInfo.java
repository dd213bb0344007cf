/*
 * Supplies fixed release metadata, such as build date, version, build number, build host and
 * contact details, by overriding each getter of the inherited release-info base class to return a
 * private static value. Each getter reads only its matching field, so every instance reports the
 * same values. The main method passes this class to a viewer, which prints the data as text when
 * the first argument is "-t" and shows the info view otherwise.
 */
package quamevex;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {


    /**
     * Date(long) takes this value as milliseconds since the epoch; the build timestamp string
     * below is a separate field and is not derived from it.
     */
    private static Date buildDate = new Date(1522825456581L);

    @Override
    public Date getBuildDate() {
        return AppReleaseInfo.buildDate;
    }

    private static String project = "QuameVex";

    @Override
    public String getProject() {
        return AppReleaseInfo.project;
    }

    private static String buildTimeStamp = "20180404-0904";

    @Override
    public String getBuildTimeStamp() {
        return AppReleaseInfo.buildTimeStamp;
    }

    private static String copyright = "Example Vendor Inc.";

    @Override
    public String getCopyright() {
        return AppReleaseInfo.copyright;
    }

    private static String mail = "info@vendor.example";

    @Override
    public String getMail() {
        return AppReleaseInfo.mail;
    }

    private static String version = "TS-3.2.0";

    @Override
    public String getVersion() {
        return AppReleaseInfo.version;
    }

    private static String buildRevision = "0";

    @Override
    public String getBuildRevision() {
        return AppReleaseInfo.buildRevision;
    }

    private static String company = "Example Vendor Inc.";

    @Override
    public String getCompany() {
        return AppReleaseInfo.company;
    }

    private static String buildHost = "jenkins 203.0.113.68";

    @Override
    public String getBuildHost() {
        return AppReleaseInfo.buildHost;
    }

    private static String buildNumber = "909";

    @Override
    public String getBuildNumber() {
        return AppReleaseInfo.buildNumber;
    }

    private static String home = "http://www.vendor.example";

    @Override
    public String getHome() {
        return AppReleaseInfo.home;
    }


    public static void main(String[] args) throws Exception {
        // The length check runs first so that an empty argument array never reaches args[0], which
        // would throw ArrayIndexOutOfBoundsException; any other first argument, such as "-x", goes
        // to the else branch.
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            // The viewer is built from the class object just as in the first branch; only the
            // display method called afterwards differs.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
