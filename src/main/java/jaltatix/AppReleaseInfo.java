/*
 * Supplies fixed release metadata by overriding the ReleaseInfo getters, each of which returns a
 * private static field set at class load. The main method hands this class to JReleaseInfoViewer,
 * which reads the metadata through those getters and shows it either in a viewer or as text,
 * depending on the command-line argument.
 */
package jaltatix;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
	/**
	 * The build date is fixed at a literal epoch-millisecond value, so every call returns this one
	 * shared Date object.
	 */
	private static Date buildDate=new Date(1522825395013L);
	public Date getBuildDate() { return buildDate; }
	private static String project="JaltaTix";
	public String getProject() { return project; }
	private static String buildTimeStamp="20180404-0903";
	public String getBuildTimeStamp() { return buildTimeStamp; }
	private static String copyright="Example Vendor GmbH.";
	public String getCopyright() { return copyright; }
	private static String mail="office@vendor.example";
	public String getMail() { return mail; }
	private static String version="TS-3.2.0";
	public String getVersion() { return version; }
	private static String buildRevision="0";
	public String getBuildRevision() { return buildRevision; }
	private static String company="Example Vendor GmbH.";
	public String getCompany() { return company; }
	private static String buildHost="buildhost 203.0.113.10";
	public String getBuildHost() { return buildHost; }
	private static String buildNumber="909";
	public String getBuildNumber() { return buildNumber; }
	private static String home="http://www.vendor.example";
	public String getHome() { return home; }

	/** Main to display the release info; "-t" shows it as text */
	public static void main(String[] args) throws Exception {
		// The length check runs first so that args[0] is never read from an empty array; for
		// example, no arguments or "-x" opens the viewer, while "-t" prints text.
		if ((args.length==0)||(!args[0].equals("-t"))) {
			JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
		else {
			JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText(); }
	}
}
