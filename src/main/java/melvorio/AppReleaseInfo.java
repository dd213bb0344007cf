/*
 * Supplies fixed release metadata by overriding the getters of the imported ReleaseInfo base
 * class, each returning a private static field set when the class loads. Because every value is
 * held in static fields, all instances report the same data. The main entry point passes the class
 * itself to a viewer, which then shows the metadata in one of two forms chosen by the command-line
 * arguments.
 */
package melvorio;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

/**
 * Contains release information about the application.
 *
 */
public class AppReleaseInfo
    extends ReleaseInfo
{
  /**
   * Build moment kept as epoch milliseconds rather than as a parsed string.
   */
  private static Date buildDate = new Date(1522825495842L);
  @Override
  public Date getBuildDate()
  {
    return buildDate;
  }

  private static String project = "MelvoRio";

  @Override
  public String getProject()
  {
    return project;
  }

  private static String buildTimeStamp = "20180404-0904";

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

  public static void main(String[] args) throws Exception
  {
    // No arguments, or any first argument other than exactly "-t", selects showInfo; "-t" selects
    // showText, and later arguments are ignored.
    if (args.length == 0 || !(args[0].equals("-t")))
    {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
    else
    {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }
  }

  /**
   * Public no-argument constructor that does no setup, since every reported value lives in static
   * fields.
   */
  public AppReleaseInfo()
  {
  }

}
