/*
 * Supplies fixed release metadata: each overridden ReleaseInfo getter returns its own private
 * static constant, and main hands this class to JReleaseInfoViewer for display.
 */
package norberix;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
   /**
    * The trailing l makes the literal a long, read by the Date constructor as milliseconds since
    * the epoch.
    */
   private static Date buildDate = new Date(1522825389671l);

   @Override
   public Date getBuildDate()
   {
      return buildDate;
   }
   private static String project = "NorbeRix";

   @Override
   public String getProject()
   {
      return project;
   }
   /**
    * Kept as a separate string, so editing buildDate does not update this timestamp; both must be
    * changed together.
    */
   private static String buildTimeStamp = "20180404-0903";

   @Override
   public String getBuildTimeStamp()
   {
      return buildTimeStamp;
   }
   private static String copyright = "Example Medical GmbH.";

   @Override
   public String getCopyright()
   {
      return copyright;
   }
   private static String mail = "office@medical.example";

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
   private static String company = "Example Medical GmbH.";

   @Override
   public String getCompany()
   {
      return company;
   }
   private static String buildHost = "jenkins 203.0.113.68";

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
   private static String home = "http://www.medical.example";

   @Override
   public String getHome()
   {
      return home;
   }
   
   public static void main(String[] args)
           throws Exception
   {
      // Checking length first keeps args[0] from throwing on an empty argument list; only an exact
      // "-t" picks text output.
      if (args.length != 0 && args[0].equals("-t"))
      {
         // The viewer receives the class object, not an instance.
         JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showText();
      }
      else
      {
         // Any other argument, or none, falls through to showInfo.
         JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showInfo();
      }
   }
}
