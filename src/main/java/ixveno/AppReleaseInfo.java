package ixveno;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

/**
 * Every value here is a fixed static field, and each getter returns its field unchanged, so
 * nothing is computed when the class runs.
 */
public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Constructor
     */
    public AppReleaseInfo() {
    }

    /**
     * Build date
     */
    private static java.util.Date buildDate = 
            new Date(1522825508140L);

    /**
     * Returns Compiler time and date
     *
     * @return build date.
     */
    @Override
    public java.util.Date getBuildDate() {
        // The same static Date instance is handed to every caller, so a change one caller makes to
        // it is seen by all later callers.
        return buildDate;
    }

    /**
     * Project name
     */
    private static String project = "IxveNo";
    /**
     * Returns software project name
     *
     * @return project name.
     */
    @Override
    public String getProject() {
        return project;
    }

    /**
     * This stamp is a separate literal and is not derived from buildDate, so the two can disagree
     * if only one is edited.
     */
    private static String buildTimeStamp = "20180404-0905";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    /**
     * Copyright
     */
    private static String copyright = "Example Vendor Ltd.";
    /**
     * Returns copyright information
     *
     * @return copyright information.
     */
    @Override
    public String getCopyright() {
        return copyright;
    }

    /**
     * Mail
     */
    private static String mail = "office@vendor.example";
    /**
     * Returns eMail address
     *
     * @return eMail address.
     */
    @Override
    public String getMail() {
        return mail;
    }

    /**
     * Version
     */
    private static String version = "TS-3.2.0";
    /**
     * Returns Software version name
     *
     * @return Software version name
     */
    @Override
    public String getVersion() {
        return version;
    }

    /**
     * Revision
     */
    private static String buildRevision = "0";
    /**
     * Returns Revision number of the software release
     *
     * @return Revision number see getBuildNumber() .
     */
    @Override
    public String getBuildRevision() {
        return buildRevision;
    }

    /**
     * Company
     */
    private static String company = "Example Vendor Ltd.";
    /**
     * Returns compony name
     *
     * @return compony name.
     */
    @Override
    public String getCompany() {
        return company;
    }

    /**
     * Build machine 
     */
    private static String buildHost = "jenkins 10.10.8.68";

    /**
     * Returns Build machine
     *
     * @return build machine.
     */
    @Override
    public String getBuildHost() {
        return buildHost;
    }

    /**
     * Build Number
     */
    private static String buildNumber = "909";
    /**
     * Returns Build Number
     *
     * @return build number.
     */
    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    /**
     * URL to the home page 
     */
    private static String home = "http://www.vendor.example";
    /**
     * Returns URL to the home page
     *
     * @return URL to the home page.
     */
    @Override
    public String getHome() {
        return home;
    }
    
    public static void main(String[] args) throws Exception {
        // The length check keeps args[0] from throwing on an empty array; only an exact first
        // argument "-t" picks showText, and anything else falls through to showInfo.
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }

    }
}
