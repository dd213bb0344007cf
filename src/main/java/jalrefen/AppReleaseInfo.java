/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter with a value kept in a
 * private static field, and gives a main entry point that passes this class to a
 * JReleaseInfoViewer. The getters share only these constants and need no call order.
 */
package jalrefen;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo  extends ReleaseInfo {
 	/**
 	 * The build date is held as epoch milliseconds, and getBuildDate returns this one shared Date
 	 * instance rather than a new one per call.
 	 */
 	private static Date buildDate = new Date(1522825409061L);
	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "JalreFen";
	@Override
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "20180404-0903";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Company GmbH.";
	@Override
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@company.example";
	@Override
	public String getMail() {
		return mail;
	}

	private static String version = "TS-3.2.0";
	@Override
	public String getVersion() {
		return version;
	}

	private static String buildRevision = "0";
	@Override
	public String getBuildRevision() {
		return buildRevision;
	}

	private static String company = "Example Company GmbH.";
	@Override
	public String getCompany() {
		return company;
	}

	private static String buildHost = "jenkins 10.10.8.68";
	@Override
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "909";
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.company.example";
	@Override
	public String getHome() {
		return home;
	}
	public static void main (String[] args) throws Exception {
		// Only an exact "-t" as the first argument selects showText, while no arguments or any
		// other first argument, such as "-T", falls through to showInfo. The length check comes
		// first so an empty array never reaches args[0].
		if (args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
