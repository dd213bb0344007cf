/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a private static
 * value set in source, so the same values hold for every instance. The main method passes this
 * class to JReleaseInfoViewer to display them, as a window or as text.
 */
package velrovio;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

/**
 * This is the releaseinfo class.
 * The parameters can be read out using {@link JReleaseInfoViewer}.
 */
public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * The constructor argument counts milliseconds since the Unix epoch.
	 */
	private static Date buildDate = new Date(1522825415862L);

	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	//Project-Code
	private static String project = "VelroVio";
	@Override
	public String getProject() {
		return project;
	}

	/**
	 * This string is kept apart from buildDate, and nothing here derives one from the other, so
	 * editing one leaves the other unchanged.
	 */
	private static String buildTimeStamp = "20180404-0903";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor Ltd.";
	@Override
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@vendor.example";
	@Override
	public String getMail() {
		return mail;
	}

	// release version name
	private static String version = "TS-3.2.0";
	@Override
	public String getVersion() {
		return version;
	}

	//versioning-number counter
	private static String buildRevision = "0";
	@Override
	public String getBuildRevision() {
		return buildRevision;
	}

	private static String company = "Example Vendor Ltd.";
	@Override
	public String getCompany() {
		return company;
	}

	private static String buildHost = "jenkins 203.0.113.68";
	@Override
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "909";
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}
	
	private static String home = "http://www.vendor.example";
	@Override
	public String getHome() {
		return home;
	}

	/**
	 * Shows the release info. Use "-t" as parameter to show it as text.
	 */
	public static void main(String [] args) throws Exception {
		// The length check runs first so that an empty argument array never reaches args[0]. The
		// match is exact and case-sensitive, so "-T" or any other first argument falls through to
		// showInfo.
		if (args.length != 0 && args[0].equals( "-t" )){
			JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showText();
		}
		else {
			JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showInfo();
		}

	}

}
