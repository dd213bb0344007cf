/*
 * Holds fixed build and release metadata in static fields and returns it through instance getters,
 * so every instance reports the same values. The main method hands this class to a
 * JReleaseInfoViewer, which shows the data as text when the first argument is "-t" and through its
 * info view otherwise.
 */
package lanneno;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;

/** This Class contains the Release Messages. */
public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo
{
  public java.util.Date getBuildDate() { return buildDate; }

  public java.lang.String getProject() { return project; }

  public java.lang.String getBuildTimeStamp() { return buildTimeStamp; }

  public java.lang.String getCopyright() { return copyright; }

  public java.lang.String getMail() { return mail; }

  public java.lang.String getVersion() { return version; }

  public java.lang.String getBuildRevision() { return buildRevision; }

  public java.lang.String getCompany() { return company; }

  public java.lang.String getBuildHost() { return buildHost; }

  public java.lang.String getBuildNumber() { return buildNumber; }

  public java.lang.String getHome() { return home; }

  /**
   * Values are set once when the class loads; the date is a millisecond count since the epoch,
   * kept beside a separate preformatted timestamp string.
   */
  private static java.util.Date buildDate = new java.util.Date(1522825494508L); 
	private static java.lang.String project = "SpiritXDSHL7Srv"; 
	private static java.lang.String buildTimeStamp = "20180404-0904"; 
	private static java.lang.String copyright = "Example Vendor GmbH."; 
	private static java.lang.String mail = "office@vendor.example"; 
	private static java.lang.String version = "TS-3.2.0"; 
	private static java.lang.String buildRevision = "0"; 
	private static java.lang.String company = "Example Vendor GmbH."; 
	private static java.lang.String buildHost = "jenkins 10.10.8.68"; 
	private static java.lang.String buildNumber = "909";
	private static java.lang.String home = "http://www.vendor.example"; 
	
	public static void
	main( String[] args ) throws Exception
	{
		// The length check runs first so an empty argument array never reaches args[0]; only an
		// exact "-t" selects text output, and any further arguments are ignored.
		if (args.length != 0 && args[0].equals("-t"))
		{
			// The viewer receives the class object rather than an instance.
			final JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showText();
		}
		else
		{
			final JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showInfo();
		}
	}
}
