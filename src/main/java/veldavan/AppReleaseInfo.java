/*
 * Supplies fixed build and release metadata: each getter of ReleaseInfo is overridden to return a
 * private static value set in this class, so every instance reports the same data. The main method
 * hands this class object to JReleaseInfoViewer and picks between its text output and its info
 * display from the command-line arguments.
 */
package veldavan;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

public class AppReleaseInfo extends ReleaseInfo {

	
	/**
	 * Build instant held as epoch milliseconds; getBuildDate returns this one shared Date object,
	 * so any caller that mutates it changes what later calls report.
	 */
	private static java.util.Date buildDate = new java.util.Date(1522825403566L);

	/* (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildDate()
	 */
	@Override
	public java.util.Date getBuildDate() {
		return buildDate;
	}
	
	private static String project = "VeldaVan";

	/* (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getProject()
	 */
	@Override
	public String getProject() {
		return project;
	}
	
	/**
	 * Kept separately from buildDate; nothing here derives one from the other, so both must be
	 * edited together to stay consistent.
	 */
	private static String buildTimeStamp = "20180404-0903";

	/* (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildTimeStamp()
	 */
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}
	
	private static String copyright = "Acme Health GmbH.";

	/* (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getCopyright()
	 */
	@Override
	public String getCopyright() {
		return copyright;
	}
	
	private static String mail = "office@acme-health.example";

	/* (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getMail()
	 */
	@Override
	public String getMail() {
		return mail;
	}
	
	private static String version = "TS-3.2.0";

	/* (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getVersion()
	 */
	@Override
	public String getVersion() {
		return version;
	}
	
	private static String buildRevision = "0";

	/* (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildRevision()
	 */
	@Override
	public String getBuildRevision() {
		return buildRevision;
	}
	
	private static String company = "Acme Health GmbH.";

	/* (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getCompany()
	 */
	@Override
	public String getCompany() {
		return company;
	}
	
	private static String buildHost = "jenkins 10.10.8.68";

	/* (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildHost()
	 */
	@Override
	public String getBuildHost() {
		return buildHost;
	}
	
	/**
	 * Build numbers are returned as strings, not numbers.
	 */
	private static String buildNumber = "909";

	/* (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildNumber()
	 */
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}
	
	private static String home = "http://www.acme-health.example";

	/* (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getHome()
	 */
	@Override
	public String getHome() {
		return home;
	}

	//
	//Returns release information.
	//
	public static void main( String args[] ) throws Exception {

		// The length check runs first so that starting with no arguments never reads args[0]; only
		// an exact "-t" picks text output, and any other first argument, such as "-T", falls
		// through to showInfo.
		if ( args.length != 0 && args[ 0 ].equals( "-t" ) ) {
			final JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showText();
		} else {
			final JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showInfo();
		}

	}
}
