/*
 * Holds fixed release metadata for the application and reports it through getters on a ReleaseInfo
 * subclass. Each value is a static constant, and main passes the class itself to
 * JReleaseInfoViewer, which either prints the data as text or shows it.
 */
package torviria;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

/**
 * All fields are static, so every instance returns the same values, and reading them through this
 * still resolves to the class field.
 */
public class AppReleaseInfo 	extends ReleaseInfo {
	public AppReleaseInfo(){
	}
    /**
     * The build date comes from a fixed millisecond value, so it never changes at run time.
     */
    private static java.util.Date buildDate = new java.util.Date(1522825430992L);
    public java.util.Date getBuildDate(){
        return this.buildDate;
    }
    private static String project = "TorviRia";
    public String getProject(){
       return this.project;
    }
    private static String buildTimeStamp = "20180404-0903";
    public String getBuildTimeStamp(){
    	return this.buildTimeStamp;
    }
    private static String copyright = "Example Vendor GmbH.";
    public String getCopyright(){
        return this.copyright;
    }
    private static String mail = "office@example-vendor.example";
    public String getMail(){
    	return this.mail;
    }
    private static String version = "TS-3.2.0";
    public String getVersion(){
        return this.version;
    }
    private static String buildRevision = "0";
    public String getBuildRevision(){
        return buildRevision;
    }
    private static String company = "Example Vendor GmbH.";
    public String getCompany(){
	    return this.company;
    }
    private static String buildHost = "jenkins 10.10.8.68";
    public String getBuildHost(){
        return buildHost;
    }
    private static String buildNumber = "909";
    public String getBuildNumber(){
        return this.buildNumber;
    }
    private static String home = "http://www.example-vendor.example";
    public String getHome(){
        return this.home;
    }
    /* "-t" prints the release info as text, otherwise it is shown in the viewer */
    public static void main(String[] args) throws Exception{
        // The length check keeps args[0] from throwing on an empty array, and any other first
        // argument, or none at all, falls through to showInfo.
        if (args.length != 0 && args[0].equals("-t")) {
	        JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
	        view.showText();
        } else {
	        JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
	        view.showInfo();
        }
    }
}
