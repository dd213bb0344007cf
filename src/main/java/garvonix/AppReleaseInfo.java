/*
 * Supplies fixed build and release metadata through getters on a ReleaseInfo subclass, and main
 * hands this class to JReleaseInfoViewer to display it either through showInfo or, with the -t
 * flag, through showText.
 */
package garvonix;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

public class AppReleaseInfo extends ReleaseInfo {



    /**
     * The literal is milliseconds since the epoch, so the date is a fixed value set at class load,
     * not the current time.
     */
    private static java.util.Date buildDate = new java.util.Date(1522825389170l);
    /**
     * Each getter returns a static field, so every instance reports the same values.
     */
    public java.util.Date getBuildDate() {return buildDate;}

    private static String project = "GarvoNix";
    public String getProject() {return project;}

    private static String buildTimeStamp = "20180404-0903";
    public String getBuildTimeStamp() {return buildTimeStamp;}

    private static String copyright = "Acme Health Ltd.";
    public String getCopyright() {return copyright;}

    private static String mail = "office@acme-health.example";
    public String getMail() {return mail;}

    private static String version = "TS-3.2.0";
    public String getVersion() {return version;}

    private static String buildRevision = "0";
    public String getBuildRevision() {return buildRevision;}

    private static String company = "Acme Health Ltd.";
    public String getCompany() {return company;}

    private static String buildHost = "jenkins 10.10.8.68";
    public String getBuildHost() {return buildHost;}

    private static String buildNumber = "909";
    public String getBuildNumber() {return buildNumber;}

    private static String home = "http://www.acme-health.example";
    public String getHome() {return home;}

    public static void main(String args[]) throws Exception {
        // The length check comes first so an empty argument list never reaches args[0]; only an
        // exact first argument of -t selects text output.
        if (args.length == 0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
        else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }


}
