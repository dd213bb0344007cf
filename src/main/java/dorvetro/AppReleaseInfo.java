/*
 * Supplies fixed release metadata for the program, with one static field per value and an instance
 * getter returning it, so every instance reports the same values. The main method hands this class
 * to a viewer and shows the data either as text or through the viewer's info display, chosen by
 * the first argument.
 */
package dorvetro;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Built once at class load from a millisecond count since the epoch; getBuildDate returns this
     * same mutable Date, so a caller that changes it changes what later calls see.
     */
    private static Date buildDate =
      new Date(1522825490999L);

    public Date getBuildDate() {
      return buildDate;
    }

    private static String project =
      "DorveTro";

    public String getProject() {
      return project;
    }

    private static String buildTimeStamp =
      "20180404-0904";

    public String getBuildTimeStamp() {
      return buildTimeStamp;
    }

    private static String copyright =
      "Example Vendor Inc.";

    public String getCopyright() {
      return copyright;
    }

    private static String mail =
      "contact@example-vendor.example";

    public String getMail() {
      return mail;
    }

    private static String version =
      "TS-3.2.0";

    public String getVersion() {
      return version;
    }

    private static String buildRevision =
      "0";

    public String getBuildRevision() {
      return buildRevision;
    }

    private static String company =
      "Example Vendor Inc.";

    public String getCompany() {
      return company;
    }

    private static String buildHost =
      "jenkins 10.10.8.68";

    public String getBuildHost() {
      return buildHost;
    }

    private static String buildNumber =
      "909";

    public String getBuildNumber() {
      return buildNumber;
    }

    private static String home =
      "http://www.example-vendor.example";

    public String getHome() {
      return home;
    }

    public static void main(String[] args) throws Exception {
      // The length check runs first so args[0] is read only when an argument exists. An empty
      // array, or any first argument other than exactly "-t", falls through to showInfo.
      if ((args.length != 0) && args[0].equals("-t")) {
        // The viewer receives the class object rather than an instance.
        JReleaseInfoViewer view =
          new JReleaseInfoViewer(AppReleaseInfo.class);
        view.showText();
      } else {
        JReleaseInfoViewer view =
          new JReleaseInfoViewer(AppReleaseInfo.class);
        view.showInfo();
      }
    }
}
