/*
 * Supplies fixed build and release details by overriding each ReleaseInfo getter to return a
 * private static value set when the class loads. main passes this class to JReleaseInfoViewer,
 * which displays those values either in a window or as text.
 */
package valnodex;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * @see ReleaseInfo#getBuildDate()
	 */
	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	/**
	 * Stored as milliseconds since the epoch, so the date is fixed in the class rather than taken
	 * when the program runs.
	 */
	private static Date buildDate = new Date(1522825470292L);

	/**
	 * @see ReleaseInfo#getProject()
	 */
	@Override
	public String getProject() {
		return project;
	}

	private static String project =
			"ValnoDex";

	/**
	 * @see ReleaseInfo#getBuildTimeStamp()
	 */
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	/**
	 * Kept separately from buildDate, so changing one value does not update the other.
	 */
	private static String buildTimeStamp = "20180404-0904";

	/**
	 * @see ReleaseInfo#getCopyright()
	 */
	@Override
	public String getCopyright() {
		return copyright;
	}

	private static String copyright = "Example Vendor Ltd.";

	/**
	 * @see ReleaseInfo#getMail()
	 */
	@Override
	public String getMail() {
		return mail;
	}

	private static String mail = "office@vendor.example";

	/**
	 * @see ReleaseInfo#getVersion()
	 */
	@Override
	public String getVersion() {
		return version;
	}

	private static String version =
			"TS-3.2.0";

	/**
	 * @see ReleaseInfo#getBuildRevision()
	 */
	@Override
	public String getBuildRevision() {
		return buildRevision;
	}

	private static String buildRevision = "0";

	/**
	 * @see ReleaseInfo#getCompany()
	 */
	@Override
	public String getCompany() {
		return company;
	}

	private static String company = "Example Vendor Ltd.";

	/**
	 * @see ReleaseInfo#getBuildHost()
	 */
	@Override
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildHost = "jenkins 10.10.8.68";

	/**
	 * @see ReleaseInfo#getBuildNumber()
	 */
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String buildNumber = "909";

	/**
	 * @see ReleaseInfo#getHome()
	 */
	@Override
	public String getHome() {
		return home;
	}

	private static String home = "http://www.vendor.example";

	// "-t" as first argument shows the release info as text
	public static void main(String[] args) throws Exception {
		// The length check comes first so that args[0] is never read from an empty array. The
		// comparison is case-sensitive, so "-T" or any other argument opens the window.
		if (args.length == 0 || !args[0].equals("-t")) {
			// The viewer is given the class object, not an instance.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}

}
