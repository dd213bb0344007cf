/*
 * Supplies fixed build and release metadata by overriding each ReleaseInfo getter to return a
 * private static field, and offers a main entry point that passes this class to JReleaseInfoViewer
 * for display. Passing "-t" as the first argument selects the viewer's showText; any other
 * invocation calls showInfo.
 */
package dravovo;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
  @Override
  public Date getBuildDate()
  {
    return buildDate;
  }
  /**
   * Milliseconds since the epoch; getBuildDate hands out this same mutable Date instance, so a
   * caller that changes it alters what later calls see.
   */
  private static Date buildDate = new Date(1522825424325L);

  @Override
  public String getProject()
  {
    return project;
  }
  private static String project = "DravoVo";

  @Override
  public String getBuildTimeStamp()
  {
    return buildTimeStamp;
  }
  private static String buildTimeStamp = "20180404-0903";

  @Override
  public String getCopyright()
  {
    return copyright;
  }
  private static String copyright = "Example Vendor GmbH.";

  @Override
  public String getMail()
  {
    return mail;
  }
  private static String mail = "office@vendor.example";

  @Override
  public String getVersion()
  {
    return version;
  }
  private static String version = "TS-3.2.0";

  @Override
  public String getBuildRevision()
  {
    return buildRevision;
  }
  private static String buildRevision = "0";

  @Override
  public String getCompany()
  {
    return company;
  }
  private static String company = "Example Vendor GmbH.";

  @Override
  public String getBuildHost()
  {
    return buildHost;
  }
  private static String buildHost = "jenkins 203.0.113.68";

  @Override
  public String getBuildNumber()
  {
    return buildNumber;
  }
  private static String buildNumber = "909";

  @Override
  public String getHome()
  {
    return home;
  }
  private static String home = "http://www.vendor.example";

  public static void main(String[] args) throws Exception{
    // The length check runs first so an empty argument array never reaches args[0]; the comparison
    // is exact and case-sensitive.
    if ((args.length != 0) && args[0].equals("-t"))
    {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }
    else
    {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }

}
