/*
 * Supplies fixed release metadata for the application by overriding the ReleaseInfo getters, each
 * returning a private static field set where it is declared. main hands this class, not an
 * instance, to JReleaseInfoViewer, which presents the values either as text or through its viewer.
 */
package jalriro;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
/**
 * The literal is a millisecond count for the Date constructor; every getBuildDate call returns
 * this one Date object.
 */
private static Date buildDate = new java.util.Date(1522825454014l);
    @Override
    public Date getBuildDate() {
        return buildDate;
    }
    private static String project = "JalriRo";
    @Override
    public String getProject(){
        return project;
    }
    /**
     * Kept as text apart from buildDate; nothing here ties the two values together.
     */
    private static String buildTimeStamp = "20180404-0904";
    @Override
    public String getBuildTimeStamp(){
        return buildTimeStamp;
    }
    private static String copyright = "Example Vendor GmbH.";
    @Override
    public String getCopyright(){
        return copyright;
    }
    private static String mail = "office@vendor.example";
    @Override
    public String getMail(){
        return mail;
    }
    private static String version = "TS-3.2.0";
    @Override
    public String getVersion(){
        return version;
    }
    private static String buildRevision = "0";
    @Override
    public String getBuildRevision(){
        return buildRevision;
    }
    private static String company = "Example Vendor GmbH.";
    @Override
    public String getCompany(){
        return company;
    }
    private static String buildHost = "jenkins 10.10.8.68";
    @Override
    public String getBuildHost(){
        return buildHost;
    }
    /**
     * Stored as a string, so callers get it verbatim rather than as a number.
     */
    private static String buildNumber = "909";
    @Override
    public String getBuildNumber(){
        return buildNumber;
    }
    private static String home = "http://www.vendor.example";
    @Override
    public String getHome(){
        return home;
    }

    // "-t" prints the release info as text instead of showing the viewer
    public static void main(String[] args) throws Exception {
        // Checking the length first stops args[0] from throwing when no argument is given; any
        // other first argument, including "-T", takes the else branch.
        if (args.length !=0 && args[0].equals("-t")) {
            // The viewer is given the class object itself rather than an instance.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
