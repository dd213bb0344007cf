/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a constant from
 * a private static field, and offers a main entry point that passes this class to
 * JReleaseInfoViewer for display. No shown code reassigns these fields, so each getter returns the
 * same value on every call.
 */
package norremex;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Built from a fixed millisecond count; getBuildDate returns this shared mutable Date itself,
	 * so a caller that changes it alters what later calls return.
	 */
	private static Date		buildDate			= new Date(1522825425109L);
	@Override
	public Date getBuildDate() {
		return buildDate;
	}	

	private static String	project			= "NorreMex";
	@Override
	public String getProject() {
		return project;
	}		

	/**
	 * Kept as a preformatted string separate from buildDate; nothing here keeps the two
	 * consistent.
	 */
	private static String	buildTimeStamp	= "20180404-0903";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}	

	private static String	copyright		= "Example Software GmbH.";
	@Override
	public String getCopyright() {
		return copyright;
	}	

	private static String	mail			= "office@examplesoftware.example";
	@Override
	public String getMail() {
		return mail;
	}	

	private static String	version			= "TS-3.2.0";
	@Override
	public String getVersion() {
		return version;
	}	

	private static String	buildRevision	= "0";
	@Override
	public String getBuildRevision() {
		return buildRevision;
	}	

	private static String	company			= "Example Software GmbH.";
	@Override
	public String getCompany() {
		return company;
	}	

	private static String	buildHost		= "jenkins 10.10.8.68";
	@Override
	public String getBuildHost() {
		return buildHost;
	}	

	private static String	buildNumber		= "909";
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}	

	private static String	home			= "http://www.examplesoftware.example";
	@Override
	public String getHome() {
		return home;
	}
	public static void main(String[] args) throws Exception {
		// Only an exact first argument of -t selects showText; no arguments or any other first
		// argument, such as -T, uses showInfo.
		if(args.length == 0 || !args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}	
	}

}
