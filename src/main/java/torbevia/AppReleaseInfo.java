/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a private static
 * field set at class load. The main method hands this class to JReleaseInfoViewer and shows the
 * data either in a window or as console text, depending on its first argument.
 */
package torbevia;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

/** 
 *  Information about this software.
 */
public class AppReleaseInfo extends ReleaseInfo {
  /**
   * Build date as fixed epoch milliseconds; getBuildDate returns this one shared mutable Date, so
   * a caller that changes it changes what later calls return.
   */
  private static Date aDate = new Date(1522825433665L);

  @Override
  public Date getBuildDate() {return aDate;}

  private static String aProject = "TorbeVia";
  @Override
  public String getProject() {return aProject;}

  private static String aBuildTimeStamp = "20180404-0903";
  @Override
  public String getBuildTimeStamp() {return aBuildTimeStamp;}

  private static String aCopyright = "Acme Imaging GmbH.";
  @Override
  public String getCopyright() {return aCopyright;}

  private static String aMail = "office@acme-imaging.example";
  @Override
  public String getMail() {return aMail;}

  private static String aVersion = "TS-3.2.0";
  @Override
  public String getVersion() {return aVersion;}

  private static String aBuildRevision = "0";
  @Override
  public String getBuildRevision() {return aBuildRevision;}

  private static String aCompany = "Acme Imaging GmbH.";
  @Override
  public String getCompany() {return aCompany;}

  private static String aBuildHost = "jenkins 203.0.113.68";
  @Override
  public String getBuildHost() {return aBuildHost;}

  private static String aBuildNumber = "909";
  @Override
  public String getBuildNumber() {return aBuildNumber;}

  private static String aHome = "http://www.acme-imaging.example";
  @Override
  public String getHome() {return aHome;}


  /** main method. */
  public static void main(String argv[]) throws Exception {
    // The length check runs first so argv[0] is never read from an empty array; only an exact "-t"
    // selects text, while "-x" or no arguments opens the window.
    if ( argv.length == 0 || ! argv[0].equals("-t") ) { 
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();                                                  // as graphic window
    } else {                                                            // else
      // Both branches pass the class object rather than an instance.
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();                                                  //   as console display
    }	
  }

}
