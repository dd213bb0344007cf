/*
 * Holds fixed release metadata as static values and serves it through instance getters on a
 * subclass of the library's release-info type. The main method hands this class to the library's
 * viewer and chooses its display mode from the first command-line argument.
 */
package dramezo;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo
{
	/**
	 * The Date is built from a fixed count of milliseconds since the epoch, so it never reflects
	 * when the program runs.
	 */
	private static java.util.Date buildDate = new Date(1522825446309l);
    /**
     * The getters read static fields, so every instance reports identical values.
     */
    public  java.util.Date getBuildDate() { return buildDate; }
    
    private static java.lang.String project = "DrameZo";
    public  java.lang.String getProject() { return project; }
    
    private static java.lang.String buildTimeStamp = "20180404-0904";
    public  java.lang.String getBuildTimeStamp() { return buildTimeStamp; }
    
    private static java.lang.String copyright = "Vendor GmbH.";
    public  java.lang.String getCopyright() { return copyright; }
    
    private static java.lang.String mail = "office@vendor.example";
    public  java.lang.String getMail() { return mail; }
    
    private static java.lang.String version = "TS-3.2.0";
    public  java.lang.String getVersion() { return version; }
    
    private static java.lang.String buildRevision = "0";
    public  java.lang.String getBuildRevision() { return buildRevision; }
    
    private static java.lang.String company = "Vendor GmbH.";
    public  java.lang.String getCompany() { return company; }
    
    private static java.lang.String buildHost = "jenkins 10.10.8.68";
    public  java.lang.String getBuildHost() { return buildHost; }
    
    private static java.lang.String buildNumber = "909";
    public  java.lang.String getBuildNumber() { return buildNumber; }
    
    private static java.lang.String home = "http://www.vendor.example";
    public  java.lang.String getHome() { return home; }
    
    public AppReleaseInfo()
    {
    }
    
    public static void main(String[] args) throws Exception
    {
        // Only an exact "-t" selects text output; no arguments, or a first argument like "-T" or
        // "t", opens the info display.
        if (args.length==0 || !args[0].equals("-t"))
        {
           // The viewer receives the class object rather than an instance.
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
