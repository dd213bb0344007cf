/*
 * Supplies fixed release metadata to the ReleaseInfo base class, with each overridden getter
 * returning a private static constant declared just below it. The main method hands this class to
 * JReleaseInfoViewer, which displays that metadata either graphically or as text, depending on the
 * first argument.
 */
package prinovel;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo
	extends ReleaseInfo {

// > > PUBLIC MEMBERS

	@Override
	public Date getBuildDate() {
		return buildDate;
	}
		/**
		 * Static fields are set when the class loads, so declaring them after their getters is
		 * harmless.
		 */
		private static Date buildDate = new Date(1522825505939L);

	@Override
	public String getProject() {
		return project;
	}
		private static String project = "PrinoVel";

	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}
		private static String buildTimeStamp = "20180404-0905";

	@Override
	public String getCopyright() {
		return copyright;
	}
		private static String copyright = "Example Vendor GmbH.";

	@Override
	public String getMail() {
		return mail;
	}
		private static String mail = "office@vendor.example";

	@Override
	public String getVersion() {
		return version;
	}
		private static String version = "TS-3.2.0";

	@Override
	public String getBuildRevision() {
		return buildRevision;
	}
		private static String buildRevision = "0";

	@Override
	public String getCompany() {
		return company;
	}
		private static String company = "Example Vendor GmbH.";

	@Override
	public String getBuildHost() {
		return buildHost;
	}
		private static String buildHost = "jenkins 10.10.8.68";

	@Override
	public String getBuildNumber() {
		return buildNumber;
	}
		private static String buildNumber = "909";

	@Override
	public String getHome() {
		return home;
	}
		private static String home = "http://www.vendor.example";

	/** Starts the AppReleaseInfo. */
	public static void main(final String[] args)
			throws Exception
	{
		// The length check short-circuits before args[0] is read, so an empty argument list takes
		// the graphical branch instead of throwing; only an exact "-t" first argument selects text
		// output.
		if ((args.length == 0) || !args[0].equals("-t")) {
			final JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			final JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}

} // AppReleaseInfo
