/*
 * Supplies fixed release metadata by overriding each getter of the inherited release-info base
 * class with a value held in a private static field. The fields are set once at class load and
 * never reassigned, so every instance reports the same data. The main method passes this class to
 * the viewer and picks its text or info display from the command line.
 */
package bridetra;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo
{

    public AppReleaseInfo()
    {
        super();
    }

    /**
     * Built from a fixed millisecond count, so the date is the same on every run; the l suffix
     * makes the literal a long, since the value exceeds int range.
     */
    private static java.util.Date buildDate = new java.util.Date(1522825445948l);

    @Override
    public java.util.Date getBuildDate()
    {
        return buildDate;
    }

    private static String project = "BrideTra";

    @Override
    public String getProject()
    {
        return project;
    }

    private static String buildTimeStamp = "20180404-0904";

    @Override
    public String getBuildTimeStamp()
    {
        return buildTimeStamp;
    }

    private static String copyright = "Sample Vendor GmbH.";

    @Override
    public String getCopyright()
    {
        return copyright;
    }

    private static String mail = "office@samplevendor.example";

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

    private static String company = "Sample Vendor GmbH.";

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

    private static String home = "http://www.samplevendor.example";

    @Override
    public String getHome()
    {
        return home;
    }

    public static void main(String[] args) throws Exception
    {
        // The length check runs first, so args[0] is never read from an empty array; only an exact
        // "-t" selects showText.
        if ((args.length != 0) && args[0].equals("-t"))
        {
            JReleaseInfoViewer view =
                    new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else
        {
            // Any other input, including no arguments or extra arguments after a non-"-t" first
            // one, falls through to showInfo.
            JReleaseInfoViewer view =
                    new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
