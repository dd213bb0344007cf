package syvonex;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

/**
 * <p>A software release information class.</p>
 * 
 */
public class AppReleaseInfo extends ReleaseInfo
{
	/**
	 * Returns the date when the program was compiled.
	 * 
	 * @return The program compile date.
	 */
	private static Date buildDate = new Date(1522825434613L);
	/**
	 * Every call, from any instance, returns the same Date object held in the static field rather
	 * than a new one.
	 */
	public Date getBuildDate()
	{
		return buildDate;
	}

	/**
	 * Returns the program's descriptive title.
	 * 
	 * @return The program name,
	 */
	private static String project = "SyvoNex";
	public String getProject()
	{
		return project;
	}

	/**
	 * Returns the date when the program was compiled. It is in the form ccyyMMdd-HHmm
	 * 
	 * @return The date when the program was compiled (formatted).
	 */
	private static String buildTimeStamp = "20180404-0903";
	/**
	 * This string is kept apart from buildDate and is not derived from it, so nothing checks that
	 * the two agree.
	 */
	public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}

	/**
	 * Returns the program copyright information.
	 * 
	 * @return The program copyright.
	 */
	private static String copyright = "Example Vendor GmbH.";
	public String getCopyright()
	{
		return copyright;
	}

	/**
	 * Returns an e-Mail for support information.
	 * 
	 * @return The program e-Mail.
	 */
	private static String mail = "office@vendor.example";
	public String getMail()
	{
		return mail;
	}

	/**
	 * Returns the current version of the software.
	 * 
	 * @return The software version.
	 */
	private static String version = "TS-3.2.0";
	public String getVersion()
	{
		return version;
	}

	/**
	 * Returns the revision string (or '0' if not applicable).
	 * 
	 * @return The current code revision (or '0').
	 */
	private static String buildRevision = "0";
	public String getBuildRevision()
	{
		// "0" is the marker for no revision, so callers must not read it as a real revision.
		return buildRevision;
	}

	/**
	 * Returns the company name.
	 * 
	 * @return The company name.
	 */
	private static String company = "Example Vendor GmbH.";
	public String getCompany()
	{
		return company;
	}

	/**
	 * Returns the computer name that did the build.
	 * 
	 * @return The current build hostname.
	 */
	private static String buildHost = "jenkins 203.0.113.68";
	public String getBuildHost()
	{
		return buildHost;
	}

	/**
	 * Returns the build number or '0' if not applicable.
	 * 
	 * @return The current build number.
	 */
	private static String buildNumber = "909";
	public String getBuildNumber()
	{
		// As with the revision, "0" stands for no build number.
		return buildNumber;
	}

	/**
	 * Returns the public internet URL (HTTP) web-page the program.
	 * 
	 * @return The program's home-page (URL).
	 */
	private static String home = "http://www.vendor.example";
	public String getHome()
	{
		return home;
	}


	// Shows the release information; "-t" selects text output
	public static void main(String[] args) throws Exception
	{
		// Any first argument other than exactly "-t" opens the viewer, as does an empty argument
		// list; the match is case-sensitive and later arguments are ignored.
		if (args.length == 0 || ! args[0].equals("-t"))
		{
			// Display Release Information in the viewer
			
			// Create the Release Info Viewer that need to access current Product Release Info
			// such as compilation date, version information, etc.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			
			// Display the Viewer
			view.showInfo();
		}
		else
		{
			// Display Release Information as TEXT only
			
			// Create the Release Info Viewer that need to access current Product Release Info
			// such as compilation date, version information, etc.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);

			// Display the release information as text
			view.showText();
		}
	}
}
