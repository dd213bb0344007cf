/*
 * Supplies fixed build and release metadata by overriding the getters of the ReleaseInfo base
 * type, each returning a static field set when the class loads. The main method passes this class
 * to a viewer, which prints the data as text when the first argument is "-t" and otherwise uses
 * its info display.
 */
package evnetia;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

/** ReleaseInfo Class for evnetia project.
  */
public class AppReleaseInfo extends ReleaseInfo
{
  /**
   * Milliseconds since the epoch; every call to getBuildDate returns this same Date instance.
   */
  private static Date      buildDate          = new Date(1522825388266L);
  @Override
  public Date getBuildDate() { return buildDate; }
  private static String    project            = "EvneTia";
  @Override
  public String getProject() { return project; }
  private static String    buildTimeStamp     = "20180404-0903";
  @Override
  public String getBuildTimeStamp() { return buildTimeStamp; }
  private static String    copyright          = "Example Vendor Inc.";
  @Override
  public String getCopyright() { return copyright; }
  private static String    mail               = "office@vendor.example";
  @Override
  public String getMail() { return mail; }
  private static String    version            = "TS-3.2.0";
  @Override
  public String getVersion() { return version; }
  private static String    buildRevision      = "0";
  @Override
  public String getBuildRevision() { return buildRevision; }
  private static String    company            = "Example Vendor Inc.";
  @Override
  public String getCompany() { return company; }
  private static String    buildHost          = "jenkins 10.10.8.68";
  @Override
  public String getBuildHost() { return buildHost; }
  private static String    buildNumber        = "909";
  @Override
  public String getBuildNumber() { return buildNumber; }
  private static String    home               = "http://www.vendor.example";
  @Override
  public String getHome() { return home; }
  
  public static void main(String[] args) throws Exception
  {
    /* use as main, with -t to get as text on std.out */
    JReleaseInfoViewer view;
    // The length test runs first so args[0] is never read without arguments; no argument, or any
    // other first argument, selects the else branch.
    if ( ((args.length!=0) && (args[0].equals("-t")))  ) {
      // The viewer is given the class object, not an instance of it.
      view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    } else {
      view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }
  
}
