/*
 * Supplies fixed release metadata through the ReleaseInfo getters, each returning a private static
 * field set at class load, so every instance reports the same values; main hands the class itself
 * to JReleaseInfoViewer.
 */
package cyvidex;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
/**
 * Date(long) counts milliseconds since the epoch, and getBuildDate returns this one shared mutable
 * Date rather than a copy.
 */
private static Date buildDate = new Date(1522825481887L);
public Date getBuildDate() {return(buildDate);}
private static String project = "CyviDex";
public String getProject() {return(project);}
private static String buildTimeStamp = "20180404-0904";
public String getBuildTimeStamp() {return(buildTimeStamp);}
private static String copyright = "Sample Vendor Co.";
public String getCopyright() {return(copyright);}
private static String mail = "office@vendor.example";
public String getMail() {return(mail);}
private static String version = "TS-3.2.0";
public String getVersion() {return(version);}
private static String buildRevision = "0";
public String getBuildRevision() {return(buildRevision);}
private static String company = "Sample Vendor Co.";
public String getCompany() {return(company);}
private static String buildHost = "jenkins 10.10.8.68";
public String getBuildHost() {return(buildHost);}
private static String buildNumber = "909";
public String getBuildNumber() {return(buildNumber);}
private static String home = "http://www.vendor.example";
public String getHome() {return(home);}
public static void main(String[] args) throws Exception {
	// The length test must come first so args[0] is never read from an empty array; only an exact,
	// case-sensitive "-t" selects text output.
	if (((args.length != 0) &&
  (args[0].equals("-t")))) {
		JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
		view.showText();
	}
	else {
		JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
		view.showInfo();
	}
}
}
