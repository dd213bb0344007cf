/*
 * Supplies fixed release metadata to a release-info library by overriding its getters, each
 * returning a static field set at class load. main hands this class to the library's viewer, which
 * prints text for "-t" and uses showInfo otherwise.
 */
package wellatix;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    /**
     * Held as epoch milliseconds. getBuildDate returns this one mutable Date instance each time,
     * so a caller that changes it changes every later result.
     */
    private static Date buildDate = new Date(1522825396997L);
    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "WellaTix";
    @Override
    public String getProject() {
        return project;
    }

    /**
     * Nothing derives this from buildDate, so the two must be edited together.
     */
    private static String buildTimeStamp = "20180404-0903";
    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Acme Health Ltd.";
    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@acme-health.example";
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

    private static String company = "Acme Health Ltd.";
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
     * Build number and revision are kept as strings, not parsed as numbers.
     */
    private static String buildNumber = "909";
    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.acme-health.example";
    @Override
    public String getHome() {
        return home;
    }

    public static void main(String[] args) throws Exception {
        // The length test guards args[0] when no arguments are given. Any other first argument,
        // such as "-x", takes the showInfo branch.
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
