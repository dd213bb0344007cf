/*
 * Supplies fixed build and release metadata to the ReleaseInfo base, with each overridden getter
 * returning one static constant. Its main method shows that metadata through JReleaseInfoViewer,
 * as text when the first argument is "-t" and in the viewer's info view otherwise.
 */
package talmerel;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo  extends ReleaseInfo{
	private static String project			= "TalmeRel";
	/**
	 * Build moment stored as epoch milliseconds; the text timestamp below is a separate field and
	 * is not derived from it.
	 */
	private static Date buildDate			= new Date(1522825482672L);
	private static String buildTimeStamp	= "20180404-0904";
	private static String company			= "Example Vendor GmbH.";
	private static String mail				= "office@vendor.example";
	private static String copyright			= "Example Vendor GmbH.";
	private static String version			= "TS-3.2.0";
	private static String buildHost			= "jenkins 203.0.113.68";
	private static String buildNumber		= "909";
	private static String buildRevision		= "0";
	private static String home				= "http://www.vendor.example";
	
	@Override
	public Date getBuildDate(){
		return buildDate;
	}
	
	@Override
	public String getProject(){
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
	public String getBuildRevision(){
		return buildRevision;
	}

	@Override
	public String getCompany(){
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

	public static void main(String args[]) throws Exception {
		JReleaseInfoViewer view;
		// Checking the length first lets a run with no arguments reach the info view instead of
		// indexing an empty array.
		if(args.length!=0 && args[0].equals("-t")){
			view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}else{
			view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}

}
