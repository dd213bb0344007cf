/*
 * Supplies release metadata, such as project, version, build number and contact details, by
 * overriding the getters of ReleaseInfo, each of which returns a private static field set by its
 * initializer. The main method passes this class to JReleaseInfoViewer and asks it to show the
 * info either as text or in a dialog.
 */
package talvaza;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
    /**
     * Built from a count of milliseconds since the epoch; every call to getBuildDate returns this
     * same Date instance.
     */
    private static Date buildDate = new Date(1522825396335L);
      public Date getBuildDate()
      {
        return buildDate;
      }

      private static String project = "TalvaZa";
      public String getProject()
      {
        return project;
      }

      private static String buildTimeStamp = "20180404-0903";
      public String getBuildTimeStamp()
      {
        return buildTimeStamp;
      }

      private static String copyright = "Example Medical Ltd.";
      public String getCopyright()
      {
        return copyright;
      }

      private static String mail = "office@example-medical.example";
      public String getMail()
      {
        return mail;
      }

      private static String version = "TS-3.2.0";
      public String getVersion()
      {
        return version;
      }

      private static String buildRevision = "0";
      public String getBuildRevision()
      {
        return buildRevision;
      }

      private static String company = "Example Medical Ltd.";
      public String getCompany()
      {
        return company;
      }

      private static String buildHost = "jenkins 10.10.8.68";
      public String getBuildHost()
      {
        return buildHost;
      }

      private static String buildNumber = "909";
      public String getBuildNumber()
      {
        return buildNumber;
      }

      private static String home = "http://www.example-medical.example";
      public String getHome()
      {
        return home;
      }

      /**
       * The main application for standalone execution
       *
       * @param args Optional command line parameters. Without command line parameters the info is displayed in a dialog window.
       * With the -t parameter a textual output is prepared. The output can be redirected as needed.
       */
      public static void main( String[] args ) throws Exception
      {
          // The length check comes first so that an empty argument array never reaches args[0];
          // only an exact, case-sensitive "-t" in the first position selects text output, and any
          // other first argument, or none, opens the dialog.
          if(args.length != 0 && args[0].equals("-t"))
          {
              // Both branches give the viewer the class object rather than an instance.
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
