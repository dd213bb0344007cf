/*
 * Supplies fixed release metadata to the ReleaseInfo framework: each overridden getter returns a
 * static constant (project, version, build number and host, timestamps, vendor and contact
 * fields). The main method passes this class to JReleaseInfoViewer and shows those values either
 * as a view or as text.
 */
package welvanex;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    /**
     * Millisecond epoch value; getBuildDate hands back this same Date instance on every call
     * rather than a new one.
     */
    static private Date buildDate = new Date(1522825387866L);

    @Override
    public Date getBuildDate() {
        return buildDate;
    }
    static private String project = "WelvaNex";

    @Override
    public String getProject() {
        return project;
    }
    /**
     * Preformatted timestamp string kept separately from buildDate; no code here derives one from
     * the other.
     */
    static private String buildTimeStamp = "20180404-0903";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }
    static private String copyright = "Example Vendor Inc.";

    @Override
    public String getCopyright() {
        return copyright;
    }
    static private String mail = "info@vendor.example";

    @Override
    public String getMail() {
        return mail;
    }
    static private String version = "TS-3.2.0";

    @Override
    public String getVersion() {
        return version;
    }
    static private String buildRevision = "0";

    @Override
    public String getBuildRevision() {
        return buildRevision;
    }
    static private String company = "Example Vendor Inc.";

    @Override
    public String getCompany() {
        return company;
    }
    static private String buildHost = "jenkins 10.10.8.68";

    @Override
    public String getBuildHost() {
        return buildHost;
    }
    static private String buildNumber = "909";

    @Override
    public String getBuildNumber() {
        return buildNumber;
    }
    static private String home = "http://www.vendor.example";

    @Override
    public String getHome() {
        return home;
    }
    public static void main(String[] args) throws Exception {
        // With no arguments or a first argument such as "-x", showInfo runs; only an exact "-t"
        // selects showText, and any later arguments are ignored.
        if (args.length == 0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
