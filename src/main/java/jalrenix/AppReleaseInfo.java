/*
 * Supplies fixed release metadata for the product by overriding each ReleaseInfo getter to return
 * a matching static field set at class load. The main method passes this class to
 * JReleaseInfoViewer and picks one of two display calls from its first argument.
 */
package jalrenix;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

/**
 * ReleaseInfo Class for the jalrenix product
 */
public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo
{
    /**
     * Every getBuildDate call returns this same shared Date instance, not a fresh copy.
     */
    private static Date buildDate = new java.util.Date(1522825386913L);

    @Override
    public Date getBuildDate()
    {
        return buildDate;
    }

    private static String project = "JalreNix";

    @Override
    public String getProject()
    {
        return project;
    }

    private static String buildTimeStamp = "20180404-0903";

    @Override
    public String getBuildTimeStamp()
    {
        return buildTimeStamp;
    }

    private static String copyright = "Acme Health Ltd.";

    @Override
    public String getCopyright()
    {
        return copyright;
    }

    private static String mail = "office@acme-health.example";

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

    private static String company = "Acme Health Ltd.";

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

    private static String home = "http://www.acme-health.example";

    @Override
    public String getHome()
    {
        return home;
    }

    public static void main(String[] args) throws Exception
    {
        // String equals is case-sensitive, so no arguments, "-T" or "--t" all lead to showInfo.
        // Only an exact "-t" as the first argument reaches showText, and any later arguments are
        // ignored.
        if (args.length == 0 || !args[0].equals("-t"))
        {
            // The viewer is given the Class object rather than an instance of it.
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
