package alvilio;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;

/**
 * Silences every warning the Java compiler would report for this class.
 */
@SuppressWarnings("all")
public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo
{
	/**
	 * @return Build date
	 */
	private static java.util.Date buildDate = new java.util.Date(1522825388849L); // java.util.Date(milliseconds)

	/**
	 * @return java.util.Date
	 */
	@Override
    public java.util.Date getBuildDate() { return buildDate; }

	/**
	 * @return Project name
	 */
	private static String project = "AlviLio";

	/**
	 * @return java.lang.String
	 */
	@Override
    public String getProject() { return project; }

	/**
	 * @return Build time stamp
	 */
	private static String buildTimeStamp = "20180404-0903";

	/**
	 * @return java.lang.String
	 */
	@Override
    public String getBuildTimeStamp() { return buildTimeStamp; }

	/**
	 * @return Copyright Holder
	 */
	private static String copyright = "Example Software Ltd.";

	/**
	 * @return java.lang.String
	 */
	@Override
    public String getCopyright() { return copyright; }

	/**
	 * @return E-Mail
	 */
	private static String mail = "office@vendor.example";

	/**
	 * @return java.lang.String
	 */
	@Override
    public String getMail() { return mail; }

	/**
	 * @return Project version
	 */
	private static String version = "TS-3.2.0";

	/**
	 * @return java.lang.String
	 */
	@Override
    public String getVersion() { return version; }

	/**
	 * @return Build revision
	 */
	private static String buildRevision = "0";

	/**
	 * @return java.lang.String
	 */
	@Override
    public String getBuildRevision() { return buildRevision; }

	/**
	 * @return Company name
	 */
	private static String company = "Example Software Ltd.";

	/**
	 * @return java.lang.String
	 */
	@Override
    public String getCompany() { return company; }

	/**
	 * @return Build host
	 */
	private static String buildHost = "jenkins 10.10.8.68";

	/**
	 * @return java.lang.String
	 */
	@Override
    public String getBuildHost() { return buildHost; }

    /**
	 * @return Build number
	 */
	private static String buildNumber = "909";

	/**
	 * @return java.lang.String
	 */
	@Override
    public String getBuildNumber() { return buildNumber; }

    /**
	 * @return Project Home Page
	 */
    private static String home = "http://www.vendor.example";

	/**
	 * @return java.lang.String
	 */
	@Override
    public String getHome() { return home; }

    //..................................................................
    /**
	 * Shows the release info; with "-t" it is shown as text.
	 */
    //..................................................................
    public static void main( String args[] ) throws Exception
	{
		// The length test must come first: with no arguments, args[0] would throw, and && skips
		// it. The match is exact and case-sensitive, so "-T", or any other first argument, falls
		// through to showInfo; arguments after the first are ignored.
		if( (args.length!=0) && args[0].equals("-t") )
		{
			// The viewer is given the class itself, not an instance, and both branches build it
			// the same way; only the show call differs.
			final JReleaseInfoViewer viewer = new JReleaseInfoViewer(alvilio.AppReleaseInfo.class);
			viewer.showText();
		}
		else
		{
			final JReleaseInfoViewer viewer = new JReleaseInfoViewer(alvilio.AppReleaseInfo.class);
			viewer.showInfo();
		}
	}
}
