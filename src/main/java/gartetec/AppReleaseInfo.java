/*
 * Holds fixed build metadata as static values and returns each one through the ReleaseInfo getter
 * it overrides. main passes this class to JReleaseInfoViewer, which shows the values in one of two
 * forms.
 */
package gartetec;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Milliseconds since the epoch, read as UTC; getBuildDate hands back this shared instance.
	 */
	private static Date buildDate = new Date(1522825458439L); // UTC-Time
	@Override
	public Date getBuildDate() {
		return buildDate;
	}
	private static String project = "ArchiveHL7V2Srv";
	@Override
	public String getProject() {
		return project;
	}
	private static String buildTimeStamp = "20180404-0904";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}
	private static String copyright = "Sample Health Systems Ltd.";
	@Override
	public String getCopyright() {
		return copyright;
	}
	private static String mail = "office@samplehealth.example";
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
	private static String company = "Sample Health Systems Ltd.";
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

	private static String home = "http://www.samplehealth.example";
	@Override
	public String getHome() {
		return home;
	}

	public static void main(String[] args) throws Exception {
		JReleaseInfoViewer view = null;
		// Only "-t" as the first argument selects showText; no arguments or any other first
		// argument selects showInfo.
		if ((args.length != 0) && args[0].equals("-t")) {
			view = new JReleaseInfoViewer(AppReleaseInfo.class);
			 view.showText();
		}
		else {
			view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}

}
