package fentetec;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

/**
 * Every value is a static field fixed at class load, so all instances report the same release
 * data.
 */
public class AppReleaseInfo extends ReleaseInfo
{
  /*
   * Date in milliseconds, calculated at build time
   */
  private static Date buildDate = new Date(1522825502028l);
  /**
   * This returns the shared Date itself, not a copy, so every caller gets the same object.
   */
  @Override
  public Date getBuildDate() {
    return buildDate;
  }

  /**
   * Name of the project
   */
  private static String project = "FenteTec";
  @Override
  public String getProject() {
    return project;
  }

  /**
   * TimeStamp of the release
   */
  private static String buildTimeStamp = "20180404-0905";
  @Override
  public String getBuildTimeStamp() {
    return buildTimeStamp;
  }

  /**
   * Copyright of the release
   */
  private static String copyright = "Example Software GmbH.";
  @Override
  public String getCopyright() {
    return copyright;
  }

  /**
   * Mail-Address to contact the developer
   */
  private static String mail = "office@software.example";
  @Override
  public String getMail() {
    return mail;
  }

  /**
   * Version of the release
   */
  private static String version = "TS-3.2.0";
  @Override
  public String getVersion() {
    return version;
  }

  /**
   * Source Control revision or Branch, if any
   */
  private static String buildRevision = "0";

  @Override
  public String getBuildRevision()
  {
    return buildRevision;
  }

  /**
   * Company responsible for the release
   */
  private static String company = "Example Software GmbH.";
  @Override
  public String getCompany() {
    return company;
  }

  /**
   * Build Host
   */
  private static String buildHost = "jenkins 10.10.8.68";
  @Override
  public String getBuildHost() {
    return buildHost;
  }

  /**
   * Build Number
   */
  private static String buildNumber = "909";
  @Override
  public String getBuildNumber() {
    return buildNumber;
  }

  /**
   * Home of developers
   */
  private static String home = "http://www.software.example";
  @Override
  public String getHome() {
    return home;
  }

  public static void main(String[] args) throws Exception {
    // The length check must come first, or running with no arguments would fail on args[0]. Only
    // an exact first argument of "-t" selects text output. Anything else, or nothing, shows the
    // info view, and further arguments are ignored.
    if (args.length != 0 &&  args[0].equals("-t")) {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }
    else {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }

}
