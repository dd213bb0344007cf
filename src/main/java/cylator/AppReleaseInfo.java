/*
 * Supplies fixed release metadata, such as project, version, build details and vendor contact, to
 * the ReleaseInfo framework by overriding each getter to return a private static constant. A
 * command-line entry point hands this class to JReleaseInfoViewer, which displays the values
 * either as text or in its default view.
 */
package cylator;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Built from epoch milliseconds, and every call to getBuildDate returns this one shared Date
     * instance.
     */
    private static Date buildDate = new Date(1522825427316L);
    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "CylaTor";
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

    private static String mail = "office@examplevendor.example";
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

    private static String home = "http://www.examplevendor.example";
    @Override
    public String getHome() {
        return home;
    }

    public static void main(String[] args) throws Exception{
        // Only an exact, case-sensitive "-t" as the first argument selects text output. The length
        // check keeps args[0] from failing on an empty array, and any other arguments are ignored.
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }

}
