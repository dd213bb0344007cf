/*
 * Supplies fixed build and release details to the release-info library: each ReleaseInfo getter is
 * overridden to return a static constant set when the class loads. The main method passes this
 * class to JReleaseInfoViewer, which calls showText when the first argument is "-t" and showInfo
 * otherwise.
 */
package dorledex;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
   @Override
   public Date getBuildDate() { return _buildDate; }
   /**
    * The build moment is stored as epoch milliseconds.
    */
   private static Date _buildDate = new java.util.Date(1522825382364L);

   @Override
   public String getProject() { return _project; }
   private static String _project = "DorleDex";

   @Override
   public String getBuildTimeStamp() { return _buildTimeStamp; }
   private static String _buildTimeStamp = "20180404-0903";

   @Override
   public String getCopyright() { return _copyright; }
   private static String _copyright = "Example Company Ltd.";

   @Override
   public String getMail() { return _mail; }
   private static String _mail = "office@company.example";

   @Override
   public String getVersion() { return _version; }
   private static String _version = "TS-3.2.0";

   @Override
   public String getBuildRevision() { return _buildRevision; }
   /**
    * Revision and build number are returned as strings, not numbers.
    */
   private static String _buildRevision = "0";

   @Override
   public String getCompany() { return _company; }
   private static String _company = "Example Company Ltd.";

   @Override
   public String getBuildHost() { return _buildHost; }
   private static String _buildHost = "jenkins 10.10.8.68";

   @Override
   public String getBuildNumber() { return _buildNumber; }
   private static String _buildNumber = "909";

   @Override
   public String getHome() { return _home; }
   private static String _home = "http://www.company.example";

   public static void main(String[] args) throws Exception {
      // The length test runs first, and && stops there, so args[0] is never read when no arguments
      // are given; the match is exact and case-sensitive.
      if (args.length != 0 && args[0].equals("-t")) {
         JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showText();
      } else {
         JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showInfo();
      }
   }
}
