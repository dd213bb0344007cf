/*
 * Supplies fixed release metadata by overriding the ReleaseInfo getters, each returning a private
 * static field set when the class loads, so every instance reports the same values. The main
 * method hands this class to JReleaseInfoViewer, which shows the information through showInfo by
 * default or through showText when the first argument is "-t".
 */
package ixtabex;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

/**
  The AppReleaseInfo class creates a subclass of ReleaseInfo class
  and fills in the release information.
 */

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Build moment held as milliseconds since the epoch, created once at class load.
     */
    private static java.util.Date buildDate = new java.util.Date( 1522825383709L);    
    @Override
    public java.util.Date getBuildDate() { return buildDate; }

    private static String project = "IxtaBex";        
    @Override
    public String getProject() { return project; }

    /**
     * Text form of the build time in a yyyyMMdd-HHmm layout; nothing here derives it from
     * buildDate, so the two are kept in step by hand.
     */
    private static String buildTimeStamp = "20180404-0903";
    @Override
    public String getBuildTimeStamp() { return buildTimeStamp; }

    private static String copyright = "Acme Software Ltd.";
    @Override
    public String getCopyright() { return copyright; }

    private static String mail = "office@acme.example";
    @Override
    public String getMail() { return mail; }

    private static String version = "TS-3.2.0";
    @Override
    public String getVersion() { return version; }

    private static String buildRevision = "0";
    @Override
    public String getBuildRevision() { return buildRevision; }

    private static String company = "Acme Software Ltd.";
    @Override
    public String getCompany() { return company; }

    private static String buildHost = "jenkins 10.10.8.68";
    @Override
    public String getBuildHost() { return buildHost; }

    private static String buildNumber = "909";
    @Override
    public String getBuildNumber() { return buildNumber; }

    private static String home = "http://www.acme.example";
    @Override
    public String getHome() { return home; }

    /**
      Shows the release information; with "-t" as first argument it is shown as text.
      @param args  defines the command line arguments accepted by the program.
     */
    public static void main(String[] args) throws Exception {

        // The length test runs first, so args[0] is read only when an argument exists. Only an
        // exact, case-sensitive "-t" selects text; "-T" or any other value falls through to
        // showInfo.
        if ( args.length != 0 && args[0].equals("-t") ) {
            // The viewer is given the class object itself, not an instance.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
         }
        else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
         }

    }

}
