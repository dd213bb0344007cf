/*
 * Supplies fixed build and project metadata through a ReleaseInfo subclass: each overridden getter
 * returns a private static field set when the class loads, so every instance reports the same
 * values. The main method passes the class itself to a JReleaseInfoViewer and picks one of two
 * display calls from the first argument.
 */
package calvotor;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    /**
     * The number is read as milliseconds since the Java epoch by the Date(long) constructor.
     */
    private static Date buildDate = new Date(1522825436159L);
    @Override
    public Date getBuildDate(){ return buildDate;}
    
    private static String project = "SpiritHL7V3Client";
    @Override
    public String getProject(){ return project;}
    
    private static String buildTimeStamp = "20180404-0903";
    @Override
    public String getBuildTimeStamp(){ return buildTimeStamp;}
    
    private static String copyright = "Example Vendor Co.";
    @Override
    public String getCopyright(){ return copyright;}
    
    private static String mail = "office@vendor.example";
    @Override
    public String getMail(){ return mail;}
    
    private static String version = "TS-3.2.0";
    @Override
    public String getVersion(){ return version;}
    
    private static String buildRevision = "0";
    @Override
    public String getBuildRevision(){ return buildRevision;}
    
    private static String company = "Example Vendor Co.";
    @Override
    public String getCompany(){ return company;}
    
    private static String buildHost = "jenkins 10.10.8.68";
    @Override
    public String getBuildHost(){ return buildHost;}
    
    private static String buildNumber = "909";
    @Override
    public String getBuildNumber(){ return buildNumber;}
    
    private static String home = "http://www.vendor.example";
    @Override
    public String getHome(){ return home;}
    
    public static void main(String[] args) throws Exception {
        // Checking the length first keeps an empty argument array from being indexed; only an
        // exact, case-sensitive "-t" selects showText, and later arguments are ignored.
        if (args.length!=0 && args[0].equals("-t")) { 
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
	}
    }
}
