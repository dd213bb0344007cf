/*
 * Supplies fixed release metadata by overriding the ReleaseInfo getters, each returning a private
 * static field set when the class loads. The main method hands this class to JReleaseInfoViewer,
 * which shows the values either as text or in its viewer.
 */
package velnono;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

/**
 * Application release information
 */
public class AppReleaseInfo extends ReleaseInfo {
  
  /**
   * The value is milliseconds since the epoch, as the Date(long) constructor expects, and every
   * call to getBuildDate returns this same Date object.
   */
  private static Date buildDate = new Date(1522825390419L);
  @Override
  public Date getBuildDate() {
    return buildDate; 
  }        
    
  private static String project = "VelnoNo";
  @Override
  public String getProject() {
    return project; 
  }        
    
  private static String buildTimeStamp = "20180404-0903";
  @Override
  public String getBuildTimeStamp() {
    return buildTimeStamp; 
  }        
    
  private static String copyright = "Northwind Labs Ltd.";
  @Override
  public String getCopyright() {
    return copyright; 
  }        
    
  private static String mail = "office@northwind-labs.example";
  @Override
  public String getMail() {
    return mail; 
  }        
    
  private static String version = "TS-3.2.0";
  @Override
  public String getVersion() {
    return version; 
  }        
    
  private static String buildRevision = "0";
  @Override
  public String getBuildRevision() {
    return buildRevision; 
  }        
    
  private static String company = "Northwind Labs Ltd.";
  @Override
  public String getCompany() {
    return company; 
  }        
    
  private static String buildHost = "jenkins 10.10.8.68";
  @Override
  public String getBuildHost() {
    return buildHost; 
  }        
    
  private static String buildNumber = "909";
  @Override
  public String getBuildNumber() {
    return buildNumber; 
  }        
    
  private static String home = "http://www.northwind-labs.example";
  @Override
  public String getHome() {
    return home; 
  }        
    
    
  /**
   * Shows the release information; with "-t" as text, otherwise in the viewer.
   */
  public static void main(String[] args) throws Exception {
    // Checking the length first means args[0] is read only when an argument exists. The match is
    // exact and case-sensitive, so no arguments, "-T" or any other first argument take the else
    // branch.
    if (args.length != 0 && args[0].equals("-t")) { 
      // Both branches pass the class itself rather than an instance, and differ only in which
      // display method follows.
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);    
      view.showText();
    } else { 
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);    
      view.showInfo();
    }
  }

}
