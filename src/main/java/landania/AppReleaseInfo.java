/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a static field
 * set when the class loads. The main method passes this class to JReleaseInfoViewer, which prints
 * the values as text or shows them in a viewer, chosen by the first argument.
 */
package landania;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{

  /**
   * The constructor takes epoch milliseconds. The getter hands out this one shared Date instance,
   * so a change made through it is seen by every later caller.
   */
  private static Date buildDate = new Date(1522825402873L);
  @Override
  public Date getBuildDate()
  {
    return buildDate;
  }

  private static String project = "LandaNia";
  @Override
  public String getProject()
  {
    return project;
  }

  private static String buildTimeStamp = "20180404-0903";
  @Override
  public String getBuildTimeStamp()
  {
    return buildTimeStamp;
  }

  private static String copyright = "Example Vendor GmbH.";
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

  private static String company = "Example Vendor GmbH.";
  @Override
  public String getCompany()
  {
    return company;
  }

  private static String buildHost = "jenkins 10.10.8.68";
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

  // "-t" prints the release info as text, otherwise it is shown in a viewer
  public static void main(String[] args) throws Exception {
    // The length test runs first, so an empty argument array reaches the viewer branch rather than
    // throwing. Any arguments after the first are ignored.
    if (args.length != 0 && args[0].equals("-t")) {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }
    else {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }

}
