/*
 * Supplies fixed build and release metadata by overriding each ReleaseInfo getter to return a
 * matching private static field. The values are set once at class load and only read by the
 * getters in this code. The main method passes this class to JReleaseInfoViewer, which shows the
 * information either in its graphical view or as plain text.
 */
package telvorix;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

  /**
   * The long literal is milliseconds since the epoch, as the java.util.Date constructor expects,
   * so the build date is fixed rather than taken at runtime.
   */
  private static java.util.Date buildDate = new java.util.Date(1522825444183L);

  @Override
  public java.util.Date getBuildDate() {
    return buildDate;
  }

  private static String project = "TMedHL7Module";

  @Override
  public String getProject() {
    return project;
  }
	
  /**
   * Kept as a separate string from buildDate, so the two values are not derived from each other.
   */
  private static String buildTimeStamp = "20180404-0904";

  @Override
  public String getBuildTimeStamp() {
    return buildTimeStamp;
  }
	
  private static String copyright = "Example Vendor Ltd.";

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
	
  private static String company = "Example Vendor Ltd.";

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
	
  private static String home = "http://www.vendor.example";

  @Override
  public String getHome() {
    return home;
  }
	
  /**
	 * Main method. Shows the release info, as plain text when called with "-t".
	 */

  public static void main(String args[]) throws Exception {
    // Plain text is chosen only when the first argument is exactly "-t"; no arguments, or any
    // other first argument such as "-T", falls through to the graphical view, and later arguments
    // are ignored.
    if ((args.length == 0) || (!args[0].equals("-t"))) {
      // The viewer is given the class object rather than an instance.
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    } else {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }
  }
}
