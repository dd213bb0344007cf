/*
 * Holds fixed build metadata in static fields and returns each one through an overridden
 * ReleaseInfo getter, so every instance reports the same values.
 */
package tordanor;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

@SuppressWarnings("serial")
public class AppReleaseInfo extends ReleaseInfo {
	/**
	 * Built from a millisecond count since the epoch and shared by all instances rather than taken
	 * at run time.
	 */
	private static Date   buildDate      = new Date(1522825472819L);
    @Override
	public Date getBuildDate() {
	    return buildDate;
    }
    private static String project        = "TordaNor";
    @Override
	public String getProject() {
	    return project;
    }
    private static String buildTimeStamp = "20180404-0904";
    @Override
	public String getBuildTimeStamp() {
	    return buildTimeStamp;
    }
    private static String copyright      = "Example Vendor GmbH.";
    @Override
	public String getCopyright() {
	    return copyright;
    }
    private static String mail           = "office@vendor.example";
    @Override
	public String getMail() {
	    return mail;
    }
    private static String version        = "TS-3.2.0";
    @Override
	public String getVersion() {
	    return version;
    }
    private static String buildRevision  = "0";
    @Override
	public String getBuildRevision() {
	    return buildRevision;
    }
    private static String company        = "Example Vendor GmbH.";
    @Override
	public String getCompany() {
	    return company;
    }
    private static String buildHost      = "jenkins 10.10.8.68";
    @Override
	public String getBuildHost() {
	    return buildHost;
    }
    private static String buildNumber    = "909";
    @Override
	public String getBuildNumber() {
	    return buildNumber;
    }
    private static String home           = "http://www.vendor.example";
    @Override
	public String getHome() {
	    return home;
    }

    /**
     * Displays the release information through JReleaseInfoViewer: a first argument of "-t"
     * selects the text output, while no argument or any other first argument selects showInfo.
     */
    public static void main(String[] args) throws Exception {
		// The length check comes first so that running with no arguments never indexes an empty
		// array.
		if (args.length != 0 &&
			args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(
							  AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(
							  AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
