/*
 * Supplies fixed release metadata for the project by overriding each ReleaseInfo getter to return
 * a static field; main hands this class to JReleaseInfoViewer to show that data as text or in the
 * viewer.
 */
package telvemex;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{    
    /**
     * Built from a count of milliseconds since the Unix epoch; being static, it is shared by every
     * instance.
     */
    private static Date   buildDate = new Date(1522825495286L);
    @Override
    public Date   getBuildDate()
    {
        return buildDate;
    }
    
    private static String project = "TelveMex";
    @Override
    public String getProject()
    {
        return project;
    }
    
    /**
     * Kept independently of buildDate, so changing one does not update the other.
     */
    private static String buildTimeStamp = "20180404-0904";
    @Override
    public String getBuildTimeStamp()
    {
        return buildTimeStamp;
    }
    
    private static String copyright = "Example Vendor Ltd.";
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
    
    private static String company = "Example Vendor Ltd.";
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

    
    // Shows the release info as text with "-t", otherwise in the viewer
    public static void main(String[] args)   throws Exception
    {
        // The length check keeps args[0] from being read when no arguments are given; only the
        // first argument is compared, case-sensitively, so "-T" or any other value falls through
        // to the viewer.
        if (args.length != 0  &&  args[0].equals("-t"))
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else
        {
            // Both branches pass the class itself rather than an instance and differ only in which
            // display method they call.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
