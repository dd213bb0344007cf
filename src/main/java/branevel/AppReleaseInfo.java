/*
 * Holds fixed release metadata as static fields, each read through an instance getter so the
 * viewer can query it; main shows the metadata graphically or as text.
 */
package branevel;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
		
	/**
	 * The build date is fixed at class load from a millisecond epoch value; getBuildDate returns
	 * this one shared Date on every call, so a caller that mutates it changes it for all later
	 * callers.
	 */
	private static java.util.Date buildDate = new Date(1522825417622L);
 public java.util.Date getBuildDate(){return buildDate;}
	
	private static String project = "BraneVel";
 public String getProject(){return project;}
	
	private static String buildTimeStamp = "20180404-0903";
 public String getBuildTimeStamp(){return buildTimeStamp;}
	
	private static String copyright = "Acme Health Ltd.";
 public String getCopyright(){return copyright;}
	
	private static String mail = "office@vendor.example";
 public String getMail(){return mail;}
	
	private static String version = "TS-3.2.0";
 public String getVersion(){return version;}
	
	private static String buildRevision = "0";
 public String getBuildRevision(){return buildRevision;}
	
	private static String company = "Acme Health Ltd.";
 public String getCompany(){return company;}
	
	private static String buildHost = "jenkins 10.10.8.68";
 public String getBuildHost(){return buildHost;}
	
	private static String buildNumber = "909";
 public String getBuildNumber(){return buildNumber;}
	
	private static String home = "http://www.vendor.example";
 public String getHome(){return home;}
 
 // "-t" prints the release info as text, otherwise it is shown in the viewer
 public static void main(String[] args) throws Exception
 {
  // Only an exact first argument of -t selects text output; no arguments, or any other first
  // argument such as -T, opens the viewer.
  if(args.length==0 || !args[0].equals("-t"))
  {
   JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
   view.showInfo();
  } 
  else
  {
   JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
   view.showText();
  } 
 }
 
	
}
