/*
 * Gives fixed build and vendor metadata to the ReleaseInfo framework and can show it from the
 * command line. Each value sits in a private static field and an overridden getter returns it
 * unchanged, so every instance reports the same data. main chooses between the graphical viewer
 * and the text viewer and passes this class to JReleaseInfoViewer.
 */
package galsaro;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
   /**
    * The long value is milliseconds since the epoch. The getter returns this shared mutable Date
    * itself, so any change a caller makes to it shows in every later call.
    */
   private static Date buildDate = new Date(1522825466984L);
   @Override
   public Date getBuildDate()
   {
       return buildDate;
   }

   private static String project = "GalsaRo";
   @Override
   public String getProject()
   {
       return project;
   }


   /**
    * Kept as a separate string. Nothing in this class derives it from buildDate.
    */
   private static String buildTimeStamp = "20180404-0904";
   @Override
   public String getBuildTimeStamp()
   {
       return buildTimeStamp;
   }


   private static String copyright = "Example Vendor GmbH."; 
   @Override
   public String getCopyright()
   {
       return copyright;
   }


   private static String mail = "office@example-vendor.example";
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


   private static String company = "Example Vendor GmbH.";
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


   private static String home = "http://www.example-vendor.example";
   @Override
   public String getHome()
   {
       return home;
   }


   /**
     * Main method to show the Release Info of this project.
     *
     * @param args     If no argument is given or 'args[0]' is an unknown option,
     *                 the default Release Info Viewer will appear.
     *                 Option '-t' shows the Release Info with a simple text viewer.
     */

   public static void main (String [] args) throws Exception
   {
       // The length check comes first, so with no arguments args[0] is never read. Only an exact
       // "-t" picks the text viewer. For example, "-T" or "-x" both open the graphical viewer.
       if ( args.length == 0 || !args[0].equals( "-t" ) ) {
           JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
           view.showInfo();
       }
       else  {
           // Builds the same viewer as the other branch. Only the display method differs.
           JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
           view.showText();
       }
   }

}
