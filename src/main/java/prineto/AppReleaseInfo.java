/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a static
 * constant set when the class loads. The main method passes this class to JReleaseInfoViewer and
 * calls showInfo, or showText when the first argument is "-t".
 */
package prineto;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Milliseconds since the epoch; getBuildDate hands out this same mutable Date each call, so a
	 * caller that changes it alters what later calls return.
	 */
	private static java.util.Date buildDate = new java.util.Date(1522825414628L);

	@Override
	public java.util.Date getBuildDate() {
		return buildDate;
	}

    private static String project = "PrineTo";

	@Override
	public String getProject() {
		return project;
	}

    private static String buildTimeStamp = "20180404-0903";

	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

    private static String copyright = "Example Vendor Inc.";

	@Override
	public String getCopyright() {
		return copyright;
	}

    private static String mail = "office@vendor.example";

	@Override
	public String getMail() {
		return mail;
	}

    private static String version = "TS-3.2.0";

	@Override
	public String getVersion() {
		return version;
	}

    /**
     * Revision and build number are kept as strings, not parsed numbers.
     */
    private static String buildRevision = "0";

	@Override
	public String getBuildRevision() {
		return buildRevision;
	}

    private static String company = "Example Vendor Inc.";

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

    private static String home = "http://www.vendor.example";

	@Override
	public String getHome() {
		return home;
	}

    /**
     * Shows the release info, as text when the first argument is "-t".
     */
    public static void main(String[] args) throws Exception{

        // The length test runs first so args[0] is never read on an empty array; any first
        // argument other than "-t", such as "-x", also takes this branch.
        if (args.length == 0 || !args[0].equals("-t")){
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			
			view.showInfo();
		} else{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			
			view.showText();
		}
    }

}
