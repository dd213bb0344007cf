/*
 * Supplies fixed build and release metadata by overriding each ReleaseInfo getter to return a
 * static constant, and offers a command-line entry point that passes this class to
 * JReleaseInfoViewer. A first argument of "-t" selects showText; any other argument, or none,
 * selects showInfo.
 */
package altavex;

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
   * java.util.Date reads the long literal as milliseconds since the epoch, and every getBuildDate
   * call returns this same Date object.
   */
  private static Date buildDate = new Date(1522825416252l);

  @Override
  public String getProject()
  {
    return project;
  }

  private static String project = "AltaVex";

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

  public static void main(String[] args) throws Exception
  {
    // The length check comes first so an empty argument array never reaches args[0]; only an
    // exact, case-sensitive "-t" picks text mode.
    if (args.length!=0 && args[0].equals("-t"))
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
