/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a constant, and
 * offers a command-line entry that hands this class to a JReleaseInfoViewer for display. Each
 * getter reads a static field set once when the class loads, so every instance reports the same
 * values.
 */
package norvodex;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo{
    
    @Override
    public Date getBuildDate(){
        return buildDate;
    }    
    /**
     * Built from a count of milliseconds since the epoch, as java.util.Date expects.
     */
    private static Date buildDate = new Date(1522825420674L );
    
    
    @Override
    public String getProject(){
        return project;
    }    
    private static String project = "NorvoDex";
    
    
    @Override
    public String getBuildTimeStamp(){
        return buildTimeStamp;
    }    
    private static String buildTimeStamp = "20180404-0903";
    
    
    @Override
    public String getCopyright(){
        return copyright;
    }    
    private static String copyright = "Example Vendor GmbH.";
    
    
    @Override
    public String getMail(){
        return mail;
    }    
    private static String mail = "office@examplevendor.example";
    
    
    @Override
    public String getVersion(){
        return version;
    }    
    private static String version = "TS-3.2.0";
    
    
    @Override
    public String getBuildRevision(){
        return buildRevision;
    }    
    private static String buildRevision = "0";
    
    
    @Override
    public String getCompany(){
        return company;
    }    
    private static String company = "Example Vendor GmbH.";
    
    
    @Override
    public String getBuildHost(){
        return buildHost;
    }    
    private static String buildHost = "jenkins 10.10.8.68";
    
    
    @Override
    public String getBuildNumber(){
        return buildNumber;
    }    
    private static String buildNumber = "909";
    
    
    @Override
    public String getHome(){
        return home;
    }    
    private static String home = "http://www.examplevendor.example";
    
    
    /**
     * Only the first argument is examined; an exact, case-sensitive "-t" selects text output, and
     * anything else, including no arguments, selects the info view.
     */
    public static void main(String params[])throws Exception{
        // The length check runs first so an empty array never reaches params[0].
        if(params.length != 0 && params[0].equals("-t")){
            // The viewer receives the class itself, not an instance.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else{
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
