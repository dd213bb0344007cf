/*
 * Supplies fixed build and vendor metadata through the ReleaseInfo getters and, when run directly,
 * displays it with JReleaseInfoViewer. Each getter returns a static field set at class load, so
 * every instance reports the same values. The first command-line argument picks text or graphical
 * output.
 */
package norletec;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {


   /**
    * Getters read static fields that nothing in this class reassigns, so the reported values
    * cannot differ between instances or calls.
    */
   @Override public Date    getBuildDate()       {return buildDate;}
   @Override public String  getProject()         {return project;}
   @Override public String  getBuildTimeStamp()  {return buildTimeStamp;}
   @Override public String  getCopyright()       {return copyright;}
   @Override public String  getMail()            {return mail;}
   @Override public String  getVersion()         {return version;}
   @Override public String  getBuildRevision()   {return buildRevision;}
   @Override public String  getCompany()         {return company;}
   @Override public String  getBuildHost()       {return buildHost;}
   @Override public String  getBuildNumber()     {return buildNumber;}
   @Override public String  getHome()            {return home;}

   /**
    * The build date is held as epoch milliseconds; nothing here ties it to the string timestamp
    * below.
    */
   private static Date   buildDate      = new Date(1522825399372L);
   private static String project        = "NorleTec";
   private static String buildTimeStamp = "20180404-0903";
   private static String copyright      = "Example Vendor Ltd.";
   private static String mail           = "office@vendor.example";
   private static String version        = "TS-3.2.0";
   private static String buildRevision  = "0";
   private static String company        = "Example Vendor Ltd.";
   private static String buildHost      = "jenkins 10.10.8.68";
   private static String buildNumber    = "909";
   private static String home           = "http://www.vendor.example";


   public static void main(String[] args) throws Exception {
      JReleaseInfoViewer view = null;
      // Only an exact "-t" selects text output; no arguments, or any other first argument such as
      // "-T", opens the graphical view, and later arguments are ignored.
      if (args.length == 0 || !args[0].equals("-t") ) {
         view = new JReleaseInfoViewer( AppReleaseInfo.class );
         view.showInfo();
      }
      else {
         // The viewer receives the class object, not an instance.
         view = new JReleaseInfoViewer( AppReleaseInfo.class );
         view.showText();
      }
   }
}
