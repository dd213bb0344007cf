/*
 * Supplies fixed release metadata to the release-info library by overriding each ReleaseInfo
 * getter to return a static field, so every instance reports the same values. The main method
 * passes the class object, not an instance, to JReleaseInfoViewer and chooses text or viewer
 * output from its arguments.
 */
package cybetix;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
	/**
	 * The getter returns this shared Date itself without copying, so a caller that changes it
	 * alters what every later call returns.
	 */
	private static Date buildDate = new Date(1522825495492L);
        @Override
	public Date getBuildDate() { return buildDate; }

	private static String project = "CybeTix";
        @Override
	public String getProject() { return project; }

	private static String buildTimeStamp = "20180404-0904";
        @Override
	public String getBuildTimeStamp() { return buildTimeStamp; }

	private static String copyright = "Example Corp.";
        @Override
	public String getCopyright() { return copyright; }

	private static String mail      = "office@company.example";
        @Override
	public String getMail()      { return mail; }

	private static String version = "TS-3.2.0";
        @Override
	public String getVersion() { return version; }

	private static String buildRevision = "0";
        @Override
	public String getBuildRevision() { return buildRevision; }

	private static String company = "Example Corp.";
        @Override
	public String getCompany() { return company; }

	private static String buildHost = "jenkins 10.10.8.68";
        @Override
	public String getBuildHost() { return buildHost; }

	private static String buildNumber = "909";
        @Override
	public String getBuildNumber() { return buildNumber; }

        private static String home = "http://www.company.example";
        @Override
	public String getHome() { return home; }

	// "-t" prints the release info as text, otherwise it is shown in the viewer
	public static void main(String [] args) throws Exception     
	{
		// The length check comes first so an empty argument array selects the viewer instead of
		// failing on args[0]; the match is exact and case-sensitive, so "-T" also opens the
		// viewer, and any arguments after the first are ignored.
		if(args.length == 0 || !args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
		else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
}
