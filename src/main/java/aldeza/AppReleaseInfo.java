/*
 * Supplies fixed build and release metadata to a release-information base class by overriding its
 * getters, each of which returns a static value set when the class loads. A command-line entry
 * point hands this class to a viewer, which shows the data either as text or through its default
 * info display.
 */
package aldeza;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

public class AppReleaseInfo extends ReleaseInfo {
    
    /**
     * Each getter reads a static field through this, so every instance returns the same values; no
     * field is reassigned within this class.
     */
    @Override
    public java.util.Date getBuildDate() {
        return this.buildDate;
    }

    /**
     * The long is milliseconds since the epoch, and the Date object is created once when the class
     * loads.
     */
    private static java.util.Date buildDate = new java.util.Date(1522825417251L);

    @Override
    public String getProject() {
        return this.project;
    }

    private static String project = "AldeZa";

    @Override
    public String getBuildTimeStamp() {
        return this.buildTimeStamp;
    }

    private static String buildTimeStamp = "20180404-0903";

    @Override
    public String getCopyright() {
        return this.copyright;
    }

    private static String copyright = "Example Vendor Ltd.";

    @Override
    public String getMail() {
        return this.mail;
    }

    private static String mail = "office@vendor.example";

    @Override
    public String getVersion() {
        return this.version;
    }

    private static String version = "TS-3.2.0";

    @Override
    public String getBuildRevision() {
        return this.buildRevision;
    }

    private static String buildRevision = "0";

    @Override
    public String getCompany() {
        return this.company;
    }

    private static String company = "Example Vendor Ltd.";

    @Override
    public String getBuildHost() {
        return this.buildHost;
    }

    private static String buildHost = "jenkins 10.10.8.68";

    @Override
    public String getBuildNumber() {
        return this.buildNumber;
    }

    private static String buildNumber = "909";

    @Override
    public String getHome() {
        return this.home;
    }

    private static String home = "http://www.vendor.example";

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception {
        // The length check runs first, so an empty argument list never reads args[0] and goes to
        // the default display. Only an exact, case-sensitive "-t" as the first argument selects
        // text output, and any later arguments are ignored.
        if ((args.length != 0) && (args[0].equals("-t"))) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }

}
