package zalrero;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

/**
 * <p>Diese Klasse ermöglicht die Anzeige der Releaseinformationen des Programmes.</p>
 * <p>Um die Releaseinformationen der Applikation anzuzeigen ist nur die Main-Methode dieser Datei aufzurufen.</p>
 */
public class AppReleaseInfo extends ReleaseInfo
{
  /**
   * Erzeugungsdatum des Releases
   */
  public Date getBuildDate()
  {
    return buildDate;
  }
  /**
   * All release values are static, so every instance reports the same data, and the getters only
   * read it.
   */
  private static Date buildDate = new Date( 1522825387182L );
  /**
   * Projektname
   */
  public String getProject()
  {
    return project;
  }
  private static String project = "ZalreRo";
  /**
   * Erzeugungszeitpunkt des Builds als String
   */
  public String getBuildTimeStamp()
  {
    return buildTimeStamp;
  }
  private static String buildTimeStamp = "20180404-0903";
  /**
   * Copyright-Vermerk
   */
  public String getCopyright()
  {
    return copyright;
  }
  private static String copyright = "Example Company GmbH.";
  /**
   * Kontakt-Email-Adresse
   */
  public String getMail()
  {
    return mail;
  }
  private static String mail = "office@company.example";
  /**
   * Projektversion
   */
  public String getVersion()
  {
    return version;
  }
  private static String version = "TS-3.2.0";
  /**
   * Build-Revision
   */
  public String getBuildRevision()
  {
    return buildRevision;
  }
  private static String buildRevision = "0";

  /**
   * Firmenname
   */
  public String getCompany()
  {
    return company;
  }
  private static String company = "Example Company GmbH.";

  /**
   * IP of the host where the build comes from
   */
  public String getBuildHost()
  {
    return buildHost;
  }
  private static String buildHost = "jenkins 203.0.113.68";

  /**
   * BuildNumber
   */
  public String getBuildNumber()
  {
    return buildNumber;
  }
  private static String buildNumber = "909";

  /**
   * URL of the home page
   */
  public String getHome()
  {
    return home;
  }
  private static String home = "http://www.company.example";



  /**
   * <ol>
   * <li>Ohne Parameter: Zeigt Informationen in einer GUI-Messagebox an.</li>
   * <li>Mit "-t": Zeigt Informationen im Textformat in der Konsole an.</li>
   * </ol>
   */
  public static void main( String[] args ) throws Exception
  {
    // The length check has to come first, since reading args[0] with no arguments would throw
    // ArrayIndexOutOfBoundsException. Only an exact, case-sensitive "-t" as the first argument
    // selects console text, and any further arguments are ignored.
    if (args.length != 0 && args[0].equals( "-t" ))
    {
      JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
      view.showText();
    }
    else
    {
      // Reached with no arguments or with any first argument other than "-t", such as "-T" or
      // "-text".
      JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
      view.showInfo();
    }
  }
}
