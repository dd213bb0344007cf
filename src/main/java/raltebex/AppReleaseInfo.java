/*
 * Supplies fixed build metadata for JReleaseInfoViewer: each overridden getter returns a private
 * static constant, and main opens the viewer on this class.
 */
package raltebex;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

/**
 * Implementation of <code>ReleaseInfo</code> that is used by the
 * <code>JReleaseInfoViewer</code>.
 */
public class AppReleaseInfo extends ReleaseInfo{
    /**
     * Static fields are initialised when the class loads, before any getter can run, so declaring
     * them after the methods is harmless.
     */
    @Override
    public Date getBuildDate() {
        return buildDate;
    }
    
    /**
     * Date(long) takes milliseconds since the epoch; this one static instance is returned by every
     * call.
     */
    private static Date buildDate = new Date(1522825506778L); 
    
    @Override
    public String getProject() {
        return project;
    }
    
    private static String project = "SpiritHL7Editor";

    
    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }
    
    private static String buildTimeStamp = "20180404-0905";

    
    @Override
    public String getCopyright() {
        return copyright;
    }
    
    private static String copyright = "Example Vendor Ltd.";

    
    @Override
    public String getMail() {
        return mail;
    }
    
    private static String mail = "office@example-vendor.example";

    
    @Override
    public String getVersion() {
        return version;
    }
    
    private static String version = "TS-3.2.0";

    
    @Override
    public String getBuildRevision() {
        return buildRevision;
    }
    
    private static String buildRevision = "0";

    
    @Override
    public String getCompany() {
        return company;
    }
    
    private static String company = "Example Vendor Ltd.";

    
    @Override
    public String getBuildHost() {
        return buildHost;
    }
    
    private static String buildHost = "jenkins 10.10.8.68";

    
    @Override
    public String getBuildNumber() {
        return buildNumber;
    }
    
    private static String buildNumber = "909";

    
    @Override
    public String getHome() {
        return home;
    }
    
    private static String home = "http://www.example-vendor.example";

    
    /**
     * Creates and opens instance of JReleaseInfoViewer. If the first
     * argument is "-t" a text console view containing the release info is
     * displayed, otherwise the info window is displayed.
     *
     * @param args command line arguments
     */
    public static void main(String[] args) throws Exception{
      // The length check guards args[0] when no arguments are given; equals is case-sensitive, so
      // only exactly -t selects the text view.
      if (args.length!=0&&args[0].equals("-t")) {
        // In both branches the viewer receives the class object, not an instance.
        JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
        view.showText();
      } else {
        // With no arguments or any other first argument, the graphical info window is shown.
        JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
        view.showInfo(); 
      }
    }
}
