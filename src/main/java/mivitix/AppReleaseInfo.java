/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a matching
 * static field set when the class is built. The main method hands this class to a
 * JReleaseInfoViewer and picks which view to show from the first command-line argument.
 */
package mivitix;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	//Build Date
	private static Date buildDate = new Date(1522825401311L);
	/**
	 * The date is built once from an epoch-millisecond constant, and every call returns that same
	 * shared Date object, so a caller that changes it alters later results.
	 */
	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	//Project
	private static String project = "MiviTix";
	@Override
	public String getProject() {
		return project;
	}

	//Build Time Stamp
	private static String buildTimeStamp = "20180404-0903";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	//Copyright
	private static String copyright = "Example Vendor GmbH.";
	@Override
	public String getCopyright() {
		return copyright;
	}

	//Mail
	private static String mail = "office@vendor.example";
	@Override
	public String getMail() {
		return mail;
	}
	
	//Build Version
	private static String version = "TS-3.2.0";
	@Override
	public String getVersion() {
		return version;
	}

	//Build Revision
	private static String buildRevision = "0";
	@Override
	public String getBuildRevision() {
		return buildRevision;
	}

	//Company
	private static String company = "Example Vendor GmbH.";
	@Override
	public String getCompany() {
		return company;
	}

	//Build Host
	private static String buildHost = "jenkins 203.0.113.68";
	@Override
	public String getBuildHost() {
		return buildHost;
	}

	//Build Number
	private static String buildNumber = "909";
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}
	
	//Home URL
	private static String home = "http://www.vendor.example";
	@Override
	public String getHome() {
		return home;
	}

	public static void main(String[] args) throws Exception {	
		// The length check runs first so an empty argument list takes the else branch instead of
		// throwing on args[0]; any first argument other than "-t" also leads to showInfo.
		if ((args.length != 0 ) && (args[0].equals("-t"))) {		
			// The viewer is given the class object rather than an instance.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}


}
