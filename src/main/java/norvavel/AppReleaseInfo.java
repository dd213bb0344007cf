/*
 * Supplies fixed release metadata by overriding each getter of the library's ReleaseInfo base
 * class with a value from a private static field, and offers a command-line entry that hands this
 * class to the library's viewer. Each getter returns its field as is, and nothing here reassigns
 * the fields, so every instance reports the same values.
 */
package norvavel;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
    /**
     * Held as milliseconds since the epoch and built once per class load; getBuildDate returns
     * this same mutable Date object, so a caller that changes it changes what later calls see.
     */
    private static Date buildDate = new Date(1522825421201L);

    @Override
    public Date getBuildDate()
    {
        return buildDate;
    }

    private static String project = "NorvaVel";

    @Override
    public String getProject()
    {
        return project;
    }


    /**
     * Nothing here derives this from buildDate, so editing one leaves the other unchanged.
     */
    private static String buildTimeStamp = "20180404-0903";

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


    private static String buildHost = "jenkins 10.10.8.68";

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


    /**
     * A main for showing the version info
     * @param args "-t" as first argument shows the info as text
     */
    public static void main(String[] args) throws Exception
    {
        // Only an exact, case-sensitive "-t" first argument selects text output; no arguments, or
        // "-T", opens the info view, and any further arguments are ignored.
        if (args.length == 0 || !args[0].equals("-t"))
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
        else
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }

}
