package ixlanix;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

/**
 * Release metadata for this plugin. Every getter returns a static value, so all instances report
 * the same data.
 */
public class AppReleaseInfo extends ReleaseInfo
{
   /**
    * Returns the build date of this application.
    *
    * @return The build date.
    */
   @Override
   public Date getBuildDate()
   {
      return buildDate;
   }
   /**
    * The Date(long) constructor reads this as milliseconds since the epoch; the getter hands out
    * this one shared mutable Date.
    */
   private static Date buildDate = new Date(1522825475329L);

   /**
    * Returns the project of this application.
    *
    * @return The project.
    */
   @Override
   public String getProject()
   {
      return project;
   }
   private static String project = "IxlaNix";

   /**
    * Returns the build time stamp of this application.
    *
    * @return The build time stamp.
    */
   @Override
   public String getBuildTimeStamp()
   {
      return buildTimeStamp;
   }
   private static String buildTimeStamp = "20180404-0904";

   /**
    * Returns the copyright of this application.
    *
    * @return The copyright
    */
   @Override
   public String getCopyright()
   {
      return copyright;
   }
   private static String copyright = "Example Vendor Inc.";

   /**
    * Returns the contact mail of this application.
    *
    * @return The mail.
    */
   @Override
   public String getMail()
   {
      return mail;
   }
   private static String mail = "office@vendor.example";

   /**
    * Returns the version number of this application.
    *
    * @return The version number.
    */
   @Override
   public String getVersion()
   {
      return version;
   }
   private static String version = "TS-3.2.0";

   /**
    * Returns the build revision of the application.
    *
    * @return The build revision.
    */
   @Override
   public String getBuildRevision()
   {
      return buildRevision;
   }
   private static String buildRevision = "0";

   /**
    * Returns the company of this application.
    *
    * @return The company.
    */
   @Override
   public String getCompany()
   {
      return company;
   }
   private static String company = "Example Vendor Inc.";

   /**
    * Returns the host where the application has been built.
    *
    * @return The build host.
    */
   @Override
   public String getBuildHost()
   {
      return buildHost;
   }
   private static String buildHost = "jenkins 10.10.8.68";

   /**
    * Returns the build number of this application.
    *
    * @return The build number.
    */
   @Override
   public String getBuildNumber()
   {
      return buildNumber;
   }
   private static String buildNumber = "909";

   /**
    * Returns the project homepage of this application.
    *
    * @return The homepage.
    */
   @Override
   public String getHome()
   {
      return home;
   }
   private static String home = "http://www.vendor.example";

   /**
    * Main entry point
    * 
    * @param args The command-line arguments.
    */
   public static void main(String[] args) throws Exception
   {
      // The length check keeps args[0] from throwing when no arguments are given. Only an exact,
      // case-sensitive "-t" selects text output.
      if( args.length != 0 && args[0].equals("-t") )
      {
         // Print out the release info to console in form of programm info.
         JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showText();
      }
      else
      {
         // Any other input, including no arguments or an unknown first argument, takes this
         // branch.
         JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showInfo();
      }
   }
}
