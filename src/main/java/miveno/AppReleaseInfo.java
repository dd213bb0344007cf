/*
 * Supplies fixed release metadata through getters, each returning a private static value set when
 * the class loads. main passes this class to JReleaseInfoViewer, which presents those values
 * either as text or through its info view.
 */
package miveno;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
	/**
	 * Built from a count of milliseconds since the epoch, so the build date is fixed in the class,
	 * not computed at run time.
	 */
	private static java.util.Date buildDate = new java.util.Date(1522825419520L);
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "MiveNo";
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "20180404-0903";
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Northwind Imaging GmbH.";
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@northwind-imaging.example";
	public String getMail() {
		return mail;
	}

	private static String version = "TS-3.2.0";
	public String getVersion() {
		return version;
	}

	private static String buildRevision = "0";
	public String getBuildRevision() {
		return buildRevision;
	}

	private static String company = "Northwind Imaging GmbH.";
	public String getCompany() {
		return company;
	}

	private static String buildHost = "jenkins 10.10.8.68";
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "909";
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.northwind-imaging.example";
	public String getHome() {
		return home;
	}
	static public void main(String[] args) throws Exception {
		// The length check runs first, so args[0] is never read on an empty array; only a first
		// argument exactly equal to -t picks text output, and anything else falls through to
		// showInfo.
		if(args.length!=0 && args[0].equals("-t")){
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}else{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
	
}
