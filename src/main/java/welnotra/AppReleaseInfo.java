/*
 * Holds fixed release metadata in static fields exposed through instance getters, and its main
 * method hands this class to the release info viewer. The viewer shows the data either as text or
 * through showInfo, depending on the first argument.
 */
package welnotra;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo{
	/**
	 * The build date is stored as epoch milliseconds. Being static, it is shared by every
	 * instance.
	 */
	private static Date buildDate = new Date(1522825504001L);
	/**
	 * Returns the shared Date itself, so a caller that mutates it changes what every later call
	 * returns.
	 */
	public Date getBuildDate(){ return buildDate;}
	private static String project = "WelnoTra";
	public String  getProject(){ return project; }
	private static String buildTimeStamp = "20180404-0905";
	public String  getBuildTimeStamp(){ return buildTimeStamp; }
	private static String copyright = "Example Vendor Ltd.";
	public String  getCopyright(){ return copyright; }
	private static String mail = "office@vendor.example";
	public String  getMail(){ return mail; }
	private static String version = "TS-3.2.0";
	public String  getVersion(){ return version; }
	private static String buildRevision = "0";
	public String  getBuildRevision(){ return buildRevision; }
	private static String company = "Example Vendor Ltd.";
	public String  getCompany(){ return company; }
	private static String buildHost = "jenkins 10.10.8.68";
	public String  getBuildHost(){ return buildHost; }
	private static String buildNumber = "909";
	public String  getBuildNumber(){ return buildNumber; }
	private static String home = "http://www.vendor.example";
	public String  getHome(){ return home; }
	/**
	* Application entry point; shows the release info, as plain text when "-t" is given.
	*
	* @param args Command line arguments;
	*/
	public static void main(String[] args)throws Exception{
		// Checking the length first sends an empty argument list to the else branch instead of
		// throwing. Only an exact "-t" in first position selects text, and later arguments are
		// ignored.
		if(args.length!=0&&args[0].equals("-t")){
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}else{
			// Reached for no arguments or any other first argument, for example "-x".
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
