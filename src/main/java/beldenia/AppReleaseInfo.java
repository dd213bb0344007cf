/*
 * Supplies fixed release metadata by overriding the base release-info getters, each returning a
 * private static value set once at class load, and gives a command-line entry point that passes
 * this class to a release-info viewer.
 */
package beldenia;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo 
{ 
    /**
     * Build time is stored as epoch milliseconds, and the getter returns this same shared Date
     * instance on every call.
     */
    private static Date buildDate = new Date(1522825435597L);
    @Override public Date getBuildDate() { return buildDate; }
    private static String project = "SpiritHL7Client";
    @Override public String getProject() { return project; }
    private static String buildTimeStamp = "20180404-0903";
    @Override public String getBuildTimeStamp() { return buildTimeStamp; }
    private static String copyright = "Example Vendor Ltd.";
    @Override public String getCopyright() { return copyright; }
    private static String mail = "office@vendor.example";
    @Override public String getMail() { return mail; }
    private static String version = "TS-3.2.0";
    @Override public String getVersion() { return version; }
    private static String buildRevision = "0";
    @Override public String getBuildRevision() { return buildRevision; }
    private static String company = "Example Vendor Ltd.";
    @Override public String getCompany() { return company; }
    private static String buildHost = "jenkins 10.10.8.68";
    @Override public String getBuildHost() { return buildHost; }
    private static String buildNumber = "909";
    @Override public String getBuildNumber() { return buildNumber; }
    private static String home = "http://www.vendor.example";
    @Override public String getHome() { return home; }
    
    public static void main(String[] args) throws Exception
    {
        // The length check runs first so an empty argument array never reaches args[0]; only an
        // exact first argument of -t selects showText, and anything else calls showInfo.
        if(args.length != 0 && args[0].equals("-t"))
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
