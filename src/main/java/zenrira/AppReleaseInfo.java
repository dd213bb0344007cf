/*
 * Supplies fixed build and release metadata: each value sits in a private static field returned by
 * an instance getter, and main passes the class to JReleaseInfoViewer to display it.
 */
package zenrira;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

  /**
   * Built from a fixed epoch-millisecond value, so the build date is the same on every run, not
   * the current time.
   */
  private static Date buildDate= new Date(1522825448544L);
  public Date getBuildDate() {return buildDate;}
  
  private static  String project= "ZenriRa";
  public String getProject() {return project;}
  
  /**
   * Kept as text separately from buildDate; nothing here keeps the two in step.
   */
  private static  String buildTimeStamp= "20180404-0904";
  public String getBuildTimeStamp() {return buildTimeStamp;}
  
  private static  String copyright= "Example Vendor GmbH.";
  public String getCopyright() {return copyright;}
  
  private static  String mail= "office@vendor.example";
  public String getMail() {return mail;}
  
  private static  String version= "TS-3.2.0";
  public String getVersion() {return version;}
  
  private static  String buildRevision= "0";
  public String getBuildRevision() {return buildRevision;}
  
  private static  String company= "Example Vendor GmbH.";
  public String getCompany() {return company;}
  
  private static  String buildHost= "jenkins 203.0.113.68";
  public String getBuildHost() {return buildHost;}
  
  private static  String buildNumber= "909";
  public String getBuildNumber() {return buildNumber;}
  
  private static  String home= "http://www.vendor.example";
  public String getHome() {return home;}
  
  // "-t" prints the release info as text, otherwise it is shown in the viewer
  public static void main(String[] args) throws Exception {
    // The length check comes first so an empty array never reaches args[0]; any other first
    // argument opens the viewer.
    if (args.length != 0 && args[0].equals("-t")) {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    } else {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }
}
