/*
 * Provides fixed build metadata by subclassing ReleaseInfo: each overridden getter returns a
 * static field set when the class loads, and main passes the class to JReleaseInfoViewer to
 * present those values.
 */
package drasario;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
    /**
     * The long is milliseconds since the epoch. Every call returns this same mutable Date object,
     * so a caller that changes it changes what later calls see.
     */
    private static Date buildDate = new Date(1522825479218L);

    @Override
    public Date getBuildDate()
    {
        return buildDate;
    }

    private static String project = "DrasaRio";

    @Override
    public String getProject()
    {
        return project;
    }

    /**
     * This string is separate from buildDate rather than derived from it, so editing only one lets
     * the two disagree.
     */
    private static String buildTimeStamp = "20180404-0904";

    @Override
    public String getBuildTimeStamp()
    {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor GmbH.";

    @Override
    public String getCopyright()
    {
        return copyright;
    }

    private static String mail = "office@vendor.example";

    @Override
    public String getMail()
    {
        return mail;
    }

    private static String version = "TS-3.2.0";

    @Override
    public String getVersion()
    {
        return version;
    }

    private static String buildRevision = "0";

    @Override
    public String getBuildRevision()
    {
        return buildRevision;
    }

    private static String company = "Example Vendor GmbH.";

    @Override
    public String getCompany()
    {
        return company;
    }

    private static String buildHost = "jenkins 203.0.113.68";

    @Override
    public String getBuildHost()
    {
        return buildHost;
    }

    private static String buildNumber = "909";

    @Override
    public String getBuildNumber()
    {
        return buildNumber;
    }

    private static String home = "http://www.vendor.example";

    @Override
    public String getHome()
    {
        return home;
    }

    public static void main(String[] args) throws Exception
    {
        // Only an exact first argument "-t" selects showText. No arguments, or any other first
        // argument, goes to showInfo, and any later arguments are ignored.
        if (args.length == 0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
