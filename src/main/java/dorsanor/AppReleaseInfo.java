package dorsanor;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

/**
 * Every getter returns a static constant, so all instances report the same fixed build metadata.
 */
public class AppReleaseInfo extends ReleaseInfo{

	/**
	 * The value is milliseconds since the epoch. getBuildDate returns this shared Date itself, so
	 * callers must not modify it.
	 */
	private static Date buildDate=new Date(1522825429007L);
	/**
	 * Date of the release (build date)
	 * @return the build date
	 */
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project="DorsaNor";
	/**
	 * Name of the project
	 * @return the name of the project
	 */
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp="20180404-0903";
	/**
	 * Build TimeStamp
	 * @return build timestamp
	 */
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright="Example Vendor GmbH.";
	/**
	 * Copyright
	 * @return copyright
	 */
	public String getCopyright() {
		return copyright;
	}

	private static String mail="office@vendor.example";
	/**
	 * Email
	 * @return email address
	 */
	public String getMail() {
		return mail;
	}

	private static String version="TS-3.2.0";
	/**
	 * Version
	 * @return The version of the release
	 */
	public String getVersion() {
		return version;
	}

	private static String buildRevision="0";
	/**
	 * Revision
	 * @return build Revision
	 */
	public String getBuildRevision() {
		return buildRevision;
	}

	private static String company="Example Vendor GmbH.";
	/**
	 * Company 
	 * @return company
	 */
	public String getCompany() {
		return company;
	}

	private static String buildHost="jenkins 10.10.8.68";
	/**
	 * Build Host
	 * @return host name
	 */
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber="909";
	/**
	 * Build Number
	 * @return build number
	 */
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home="http://www.vendor.example";
	/**
	 * Home
	 * @return home URL
	 */
	public String getHome() {
		return home;
	}

	
	public static void main(String[] args) throws Exception {
		// The length check keeps an empty argument list from reaching args[0]. Only an exact "-t"
		// as the first argument selects text output; any other first argument, or none, shows the
		// info view.
		if( args.length!=0 && args[0].equals("-t") ) {
			JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}else {
			JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}

	}
}
