/*
 * Supplies fixed release metadata by overriding the ReleaseInfo getters, each of which returns a
 * static field set when the class loads. main hands this class to a JReleaseInfoViewer and calls
 * showText when the first argument is exactly "-t", or showInfo otherwise.
 */
package cybelix;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

public class AppReleaseInfo extends ReleaseInfo
{
    /**
     * buildDate
     */
    private static java.util.Date buildDate = new java.util.Date(1522825411095l); 
    @Override
    public java.util.Date getBuildDate()
    {
    		return buildDate;
    }
    /**
     * project
     */
    private static String project = "CybeLix";
    @Override
    public String getProject()
    {
    		return project;
    }
    /**
     * buildTimeStamp
     */
    private static String buildTimeStamp = "20180404-0903";
    @Override
    public String getBuildTimeStamp()
    {
    		return buildTimeStamp;
    }
    /**
     * copyright
     */
    private static String copyright = "Example Vendor Ltd.";
    @Override
    public String getCopyright()
    {
    		return copyright;
    }
    /**
     * mail
     */
    private static String mail = "office@vendor.example";
    @Override
    public String getMail()
    {
    		return mail;
    }
    /**
     * version
     */
    private static String version = "TS-3.2.0";
    @Override
    public String getVersion()
    {
    		return version;
    }
    /**
     * buildRevision
     */
    private static String buildRevision = "0";
    @Override
    public String getBuildRevision()
    {
    		return buildRevision;
    }
    /**
     * company
     */
    private static String company = "Example Vendor Ltd.";
    @Override
    public String getCompany()
    {
    		return company;
    }
    /**
     * buildHost
     */
    private static String buildHost = "jenkins 10.10.8.68";
    @Override
    public String getBuildHost()
    {
    		return buildHost;
    }
    /**
     * buildNumber
     */
    private static String buildNumber = "909";
    @Override
    public String getBuildNumber()
    {
    		return buildNumber;
    }
    /**
     * home
     */
    private static String home = "http://www.vendor.example";
    @Override
    public String getHome()
    {
    		return home;
    }
    //-----------------------------------
    // MAIN()
    //-----------------------------------
    /**
     * main
     * @param args "-t" shows the info as text, otherwise it is shown in the viewer
     */
    public static void main(String[] args) throws Exception
    {
        // The length test runs first so that starting with no arguments takes the else branch
        // instead of reading args[0] and throwing ArrayIndexOutOfBoundsException; the match is
        // case-sensitive and checks only the first argument, so "-T" or "x -t" also take the else
        // branch.
        if(args.length != 0 && args[0].equals("-t"))
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else {
            // Both branches build the viewer the same way from the Class object, and only the
            // method called next differs.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
