/*
 * Supplies fixed build and release metadata to a release-info library by overriding its getters,
 * each returning a constant held in a static field, and offers a command-line entry point that
 * displays the metadata through the library's viewer. The viewer is given the class itself rather
 * than an instance, and the first argument decides between text and graphical display.
 */
package calvovan;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * The long is read as milliseconds since the epoch by Date(long); one shared instance is
     * created at class load and returned by every call.
     */
    private static Date buildDate = new Date(1522825490261L);

    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "calvoVan";

    @Override
    public String getProject() {
        return project;
    }

    /**
     * Kept as its own literal, not derived from buildDate.
     */
    private static String buildTimeStamp = "20180404-0904";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor Ltd.";

    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@vendor.example";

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

    private static String company = "Example Vendor Ltd.";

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

    private static String home = "http://www.vendor.example";

    @Override
    public String getHome() {
        return home;
    }

    /**
     * Invokes the {@link JReleaseInfoViewer} to show the {@link ReleaseInfo}.
     *
     * @param args if "-t" is specified, then the release info is displayed as text instead
     */
    public static void main(String[] args) throws Exception{
        // The length check runs first so args[0] is read only when present; no arguments, or any
        // first argument other than exactly "-t", fall through to showInfo, and later arguments
        // are ignored.
        if((args.length!=0)&&(args[0].equals("-t"))){
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }else{
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
