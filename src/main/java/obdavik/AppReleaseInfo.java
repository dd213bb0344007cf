/*
 * Supplies fixed build and release metadata through getters that override the library's
 * ReleaseInfo base class. Its command-line entry point passes this class to the library viewer,
 * which calls showInfo by default or showText when the first argument is "-t".
 */
package obdavik;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
    /**
     * Every value is static, so all instances return the same data; the date is built from a
     * millisecond count since the epoch.
     */
    private static Date buildDate = new Date(1522825431394L);
    public Date   getBuildDate()         {return buildDate;}
    private static String project = "ObdaVik";
    public String getProject()           {return project;}
    private static String buildTimeStamp = "20180404-0903";
    public String getBuildTimeStamp()    {return buildTimeStamp;}
    private static String copyright = "Example Vendor Ltd.";
    public String getCopyright()         {return copyright;}
    private static String mail = "office@vendor.example";
    public String getMail()              {return mail;}
    private static String version = "TS-3.2.0";
    public String getVersion()           {return version;}
    private static String buildRevision = "0";
    public String getBuildRevision()     {return buildRevision;}
    private static String company = "Example Vendor Ltd.";
    public String getCompany()           {return company;}
    private static String buildHost = "jenkins 203.0.113.68";
    public String getBuildHost()         {return buildHost;}
    private static String buildNumber = "909";
    public String getBuildNumber()       {return buildNumber;}
    private static String home = "http://www.vendor.example";
    public String getHome()              {return home;}

    public static void main(String[] args) throws Exception
    {
        // Only an exact, case-sensitive "-t" selects text output, so no arguments, "-T" or "--t"
        // all take this first branch.
        if (args.length==0 || !args[0].equals("-t"))
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
        else
        {
            // Builds the same viewer as the first branch; only the show method called differs.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
