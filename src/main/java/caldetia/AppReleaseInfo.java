/*
 * Supplies fixed release metadata for the application: each ReleaseInfo getter is overridden to
 * return a value held in a private static field of this class. The main method passes this class
 * object to JReleaseInfoViewer, which then either prints the metadata as text or shows it in its
 * viewer.
 */
package caldetia;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
  /**
   * The build moment is stored as epoch milliseconds. getBuildDate returns this one shared Date,
   * so a caller that mutates it changes the value every later call sees.
   */
  private static Date buildDate = new Date(1522825480092L);

  @Override
  public Date getBuildDate() {
    return buildDate;
  }

  private static String project = "CaldeTia";

  @Override
  public String getProject() {
    return project;
  }

  private static String buildTimeStamp = "20180404-0904";

  @Override
  public String getBuildTimeStamp() {
    return buildTimeStamp;
  }

  private static String copyright = "Example Vendor GmbH.";

  @Override
  public String getCopyright() {
    return copyright;
  }

  private static String mail = "office@vendor.example";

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

  private static String company = "Example Vendor GmbH.";

  @Override
  public String getCompany() {
    return company;
  }

  private static String buildHost = "build.example 203.0.113.68";

  @Override
  public String getBuildHost() {
    return buildHost;
  }

  private static String buildNumber = "909";

  @Override
  public String getBuildNumber() {
    return buildNumber;
  }

  private static String home = "http://www.vendor.example";

  @Override
  public String getHome() {
    return home;
  }

  /**
   * The length check runs first so that an empty argument array never reaches args[0]; any other
   * first argument falls through to the viewer.
   */
  public static void main(String[] args) throws Exception {
    JReleaseInfoViewer view;

    // "-t" shows the release info as text, otherwise the viewer is opened
    if ((args.length != 0) && (args[0].equals("-t"))) {
      view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    } else {
      // Built exactly as in the text branch; the branches differ only in which show method runs.
      view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }
}
