package brineza;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

/**
 * Frontend for user-interface viewing application release information.
 * @see JReleaseInfoViewer
 */
public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Build date of application.
     */
    static private Date buildDate = new Date( 1522825413811L );

    @Override
    public Date getBuildDate() {
        // Returns the shared static Date itself rather than a copy, so changing the returned
        // object through setTime alters the build date every later call reports.
        return buildDate;
    }

    /**
     * Project's name.
     */
    static private String project = "BrineZa";

    @Override
    public String getProject() {
        return project;
    }

    /**
     * Timestamp when project was built.
     * Format: YYYYMMDD-HHMM.
     */
    static private String buildTimeStamp = "20180404-0903";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    /**
     * Applications copyright
     */
    static private String copyright = "Example Vendor Ltd.";

    @Override
    public String getCopyright() {
        return copyright;
    }

    /**
     * Contact email address
     */
    static private String mail = "office@vendor.example";

    @Override
    public String getMail() {
        return mail;
    }

    /**
     * Project's version.
     * Should be a string with this convention:
     * <pre>
     * PP-N.N.N
     * Examples:
     * example               explanation
     * TS-5.1.3              version 5.1.3
     *
     * where    is
     * PP       any combination of letters or underscore; project specifier
     * N        any number: the three parts of the project's version
     * </pre>
     */
    static private String version = "TS-3.2.0";

    @Override
    public String getVersion() {
        return version;
    }

    /**
     * A unique revision code.
     */
    static private String buildRevision = "0";

    @Override
    public String getBuildRevision() {
        return buildRevision;
    }

    /**
     * The corporate idenitity containing the code.
     */
    static private String company = "Example Vendor Ltd.";

    @Override
    public String getCompany() {
        return company;
    }

    /**
     * Host that created this software.
     */
    static private String buildHost = "jenkins 10.10.8.68";

    @Override
    public String getBuildHost() {
        return buildHost;
    }

    /**
     * Build number.
     */
    static private String buildNumber = "909";

    @Override
    public String getBuildNumber() {
        return buildNumber;
    }
    
    /**
     * A homepage.
     */
    static private String home = "http://www.vendor.example";

    @Override
    public String getHome() {
        return home;
    }

    /**
     * Stand-alone application showing the application's complete release info.
     * <p> May be called with an argument "-t". In this case, the (plain)
     * text mode is used instead of the window.
     */
    static public void main(String arg[]) throws Exception {
        // Both branches build the viewer from this class, so the window and the text output show
        // the same values returned by the getters below.
        JReleaseInfoViewer view;
		// Text mode is chosen only when the first argument is exactly "-t", compared
		// case-sensitively; no arguments or any other first argument opens the window, and
		// arguments after the first are ignored.
		if ((arg.length==0) || (!arg[0].equals("-t"))) {
			view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showInfo();
        } else {
            view = new JReleaseInfoViewer( AppReleaseInfo.class );
            view.showText();
        }
    }
}
