/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter with a private static
 * constant, and offers a command-line entry point that passes this class to JReleaseInfoViewer for
 * display. The getters share only these constants, so every instance reports identical values.
 */
package talvovia;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

public class AppReleaseInfo extends ReleaseInfo {
   /**
    * The build date is held as milliseconds since the epoch; getBuildDate returns this same
    * mutable Date object, so a change made through it affects later calls.
    */
   private static java.util.Date buildDate = new java.util.Date(1522825394458L);
   @Override
   public java.util.Date getBuildDate() {
      return buildDate;
   }
   private static String project = "TalvoVia";
   @Override
   public String getProject() {
      return project;
   }
   private static String buildTimeStamp = "20180404-0903";
   @Override
   public String getBuildTimeStamp() {
      return buildTimeStamp;
   }
   private static String copyright = "Example Corp.";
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
   private static String company = "Example Corp.";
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
   public static void main(String [] args) throws Exception {
      // Checking the length first keeps args[0] from throwing on an empty array; only an exact
      // "-t" selects text output, and anything else falls through to showInfo.
      if ((args.length!=0) && (args[0].equals("-t"))) {
         JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showText();
      }
      else {
         JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showInfo();
      }
   }
}
