/*
 * Supplies fixed build metadata through instance getters that each return a private static
 * constant, and offers a command-line entry point that passes this class to a JReleaseInfoViewer
 * for text or default display.
 */
package lorlevel;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo{
	
	/**
	 * Build time is stored as epoch milliseconds and, being static, is shared by every instance.
	 */
	private static Date buildDate = new Date(1522825488214L);
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "LorleVel";
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "20180404-0904";
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor Ltd.";
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@vendor.example";
	public String getMail() {
		return mail;
	}

	private static String version = "TS-3.2.0";
	public String getVersion() {
		return version;
	}

	private static String buildRevision = "0";
	public String getBuildRevision() {
		return buildRevision;
	}

	private static String company = "Example Vendor Ltd.";
	public String getCompany() {
		return company;
	}

	private static String buildHost = "jenkins 10.10.8.68";
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "909";
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";
	public String getHome() {
		return home;
	}

	/**
	 * Main method
	 *
	 * @param args String[]
	 */
	public static void main(String[] args) throws Exception {
		// Only a first argument of exactly "-t" selects showText; no arguments or any other first
		// argument falls through to showInfo, and the length check keeps args[0] from throwing on
		// an empty array.
		if (args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}

}
