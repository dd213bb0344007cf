/*
 * Holds fixed release metadata in static fields and returns each value through overrides of the
 * ReleaseInfo getters. The main method opens a JReleaseInfoViewer on this class, calling showText
 * when the first argument is exactly "-t" and showInfo otherwise.
 */
package valdelin;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
		
	/**
	 * Every getBuildDate call returns this one shared Date object, so a caller that changes it
	 * changes what later calls return.
	 */
	static private Date buildDate = new Date(1522825398248L);
	static private String project = "ValdeLin";
	static private String buildTimeStamp = "20180404-0903";
	static private String copyright = "Acme Medical GmbH.";
	static private String mail = "office@acme-medical.example";
	static private String version = "TS-3.2.0";
	static private String buildRevision = "0";
	static private String company = "Acme Medical GmbH.";
	static private String buildHost = "jenkins 10.10.8.68";
	static private String buildNumber = "909";
	static private String home = "http://www.acme-medical.example";
	
	public AppReleaseInfo() {
		super();				
	}                                                

	@Override
	public Date getBuildDate() {
		return buildDate;		
	}
	
	@Override
	public String getProject() {
		return project;		
	}

	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;		
	}

	@Override
	public String getCopyright() {
		return copyright;		
	}

	@Override
	public String getMail() {
		return mail;		
	}

	@Override
	public String getVersion() {
		return version;		
	}
	
	@Override
	public String getBuildRevision() {
		return buildRevision;		
	}

	@Override
	public String getCompany() {
		return company;		
	}

	@Override
	public String getBuildHost() {
		return buildHost;		
	}

	@Override
	public String getBuildNumber() {
		return buildNumber;		
	}

	@Override
	public String getHome() {
		return home;		
	}

	public static void main(String[] args) throws Exception {
		JReleaseInfoViewer view;
		// The length check runs first, so args[0] is never read when there are no arguments; "-T"
		// or "-text" do not match and lead to showInfo.
		if (args.length == 0 || !args[0].equals("-t")) {
			view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
		else {
			view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}  
}
