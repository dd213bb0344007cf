/*
 * Supplies fixed release metadata through overrides of the release-info base class getters, each
 * returning a private static field, and a command-line entry that passes this class to a viewer
 * for display.
 */
package drarolia;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

/** static release info */

public class AppReleaseInfo extends ReleaseInfo {
	/**
	 * Every call returns this one shared Date object, so a caller that mutates it changes the
	 * value that later calls see.
	 */
	private static Date buildDate = new Date(1522825384254L);
	@Override public Date getBuildDate() {return buildDate;}

	private static String project = "DraroLia";
	@Override public String getProject() {return project;}
	
	private static String buildTimeStamp = "20180404-0903";
	@Override public String getBuildTimeStamp() {return buildTimeStamp;}		
	
	private static String copyright = "Acme Imaging Ltd.";	
	@Override public String getCopyright() {return copyright;}
	
	private static String mail = "office@acme-imaging.example";
	@Override public String getMail() {return mail;}	
	
	private static String version = "TS-3.2.0";
	@Override public String getVersion() {return version;}
	
	private static String buildRevision = "0";		
	@Override public String getBuildRevision() {return buildRevision;}
	
	private static String company= "Acme Imaging Ltd.";
	@Override public String getCompany() { return company;}
	
	private static String buildHost= "jenkins 10.10.8.68";
	@Override public String getBuildHost() {return buildHost;}
	
	private static String buildNumber = "909";
	@Override public String getBuildNumber() {return buildNumber;}
	
	private static String home = "http://www.acme-imaging.example";
	@Override public String getHome() {return home;}
	
	public static void main(String[] args) throws Exception {
		// The length check runs first so args[0] is never read on an empty array; only an exact
		// "-t" first argument selects the text view, and any other argument or none opens the info
		// view.
		if( args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {			
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}	
}
