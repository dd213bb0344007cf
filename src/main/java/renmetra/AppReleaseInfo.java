/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a private static
 * field set at class load. The main method passes the class itself to a JReleaseInfoViewer, which
 * presents the values through showInfo by default, or through showText when the first argument is
 * exactly -t.
 */
package renmetra;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

   
    /**
     * The date comes from a millisecond epoch value and one Date object is shared by every call,
     * so changing it would change later results.
     */
    private static Date buildDate = new Date(1522825385642L);
    @Override
    public java.util.Date getBuildDate() {
        return AppReleaseInfo.buildDate;
    }

    private static String project = "RenmeTra";
    @Override
    public String getProject() {
        return AppReleaseInfo.project;
    }

    private static String buildTimeStamp = "20180404-0903";
    @Override
    public String getBuildTimeStamp() {
        return AppReleaseInfo.buildTimeStamp;
    }

    private static String copyright = "Example Vendor Ltd.";
    @Override
    public String getCopyright() {
        return AppReleaseInfo.copyright;
    }

    private static String mail = "office@vendor.example";
    @Override
    public String getMail()
    {
        return AppReleaseInfo.mail;
    }

    private static String version = "TS-3.2.0";
    @Override
    public String getVersion()
    {
        return AppReleaseInfo.version;
    }

    private static String buildRevision = "0";
    @Override
    public String getBuildRevision()
    {
        return AppReleaseInfo.buildRevision;
    }


    private static String company = "Example Vendor Ltd.";
    @Override
    public String getCompany()
    {
    return AppReleaseInfo.company;
    }

    private static String buildHost = "jenkins 10.10.8.68";
    @Override
    public String getBuildHost()
    {
        return AppReleaseInfo.buildHost;
    }


    private static String buildNumber = "909";
    @Override
    public String getBuildNumber()
    {
        return AppReleaseInfo.buildNumber;
    }


    private static String home = "http://www.vendor.example";
    @Override
    public String getHome()
    {
        return AppReleaseInfo.home;
    }



    public static void main(String[] args) throws Exception
    {
        // An empty argument list, or a first argument other than exactly "-t" (for example "-T"),
        // takes the default path, and any later arguments are ignored.
        if (args.length == 0 || false == args[0].equals("-t")) {

        // Only the Class object is passed, so the viewer itself reaches the getters.
        JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
        view.showInfo();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }

}
