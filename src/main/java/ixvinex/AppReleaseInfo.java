/*
 * Supplies fixed release metadata by overriding the base ReleaseInfo getters with values held in
 * private static fields, and offers a command-line entry point that hands this class to
 * JReleaseInfoViewer for display.
 */
package ixvinex;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo {



	/**
	 * The build date is stored as milliseconds since the epoch; because every field here is
	 * static, all instances report identical values.
	 */
	private static java.util.Date buildDate = new java.util.Date (1522825508637l);
	@Override
	public java.util.Date getBuildDate () {
		return buildDate;
	}

	private static java.lang.String project = "IxviNex";
	@Override
	public java.lang.String getProject () {
		return project;
	}

	private static java.lang.String buildTimeStamp = "20180404-0905";
	@Override
	public java.lang.String getBuildTimeStamp () {
		return buildTimeStamp;
	}

	private static java.lang.String copyright = "Acme Imaging GmbH.";
	@Override
	public java.lang.String getCopyright () {
		return copyright;
	}

	private static java.lang.String mail = "office@acme-imaging.example";
	@Override
	public java.lang.String getMail () {
		return mail;
	}

	private static java.lang.String version = "TS-3.2.0";
	@Override
	public java.lang.String getVersion () {
		return version;
	}

	/**
	 * Revision and build number are kept as strings, so callers get text rather than numeric
	 * values.
	 */
	private static java.lang.String buildRevision = "0";
	@Override
	public java.lang.String getBuildRevision () {
		return buildRevision;
	}

	private static java.lang.String company = "Acme Imaging GmbH.";
	@Override
	public java.lang.String getCompany () {
		return company;
	}

	private static java.lang.String buildHost = "jenkins 10.10.8.68";
	@Override
	public java.lang.String getBuildHost () {
		return buildHost;
	}

	private static java.lang.String buildNumber = "909";
	@Override
	public java.lang.String getBuildNumber () {
		return buildNumber;
	}

	private static java.lang.String home = "http://www.acme-imaging.example";
	@Override
	public java.lang.String getHome () {
		return home;
	}

	/**
	 * Shows all data from this class.
	 * "-t" shows the data as text.
	 */
	public static void main(String args[]) throws Exception {
		// Only an exact first argument of -t selects text output; no arguments or anything else
		// opens the regular info display, and checking the length first keeps args[0] from
		// throwing on an empty array.
		if (args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer (AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer (AppReleaseInfo.class);
			view.showInfo();
		}
	}

}
