/*
 * Supplies fixed build and release metadata by overriding the parent release-info getters, each
 * returning a private static value set once when the class loads. Every instance therefore reports
 * the same values. The main method opens a viewer on this class, showing plain text when the first
 * argument is exactly "-t" and the viewer's default display otherwise.
 */
package valnelio;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;

public class AppReleaseInfo		
	extends com.lanbelor.releaseinfo.ReleaseInfo
{
	/**
	 * The getter returns this one shared mutable Date object rather than a copy, so a caller that
	 * changes it changes what later callers see.
	 */
	private static java.util.Date buildDate = new java.util.Date(1522825451571L);
	@Override
	public java.util.Date getBuildDate( )
	{
		return AppReleaseInfo.buildDate;
	}
		
	private static String project = "ValneLio";
	@Override
	public String getProject( )
	{
		return AppReleaseInfo.project;
	}
		
	private static String buildTimeStamp = "20180404-0904";
	@Override
	public String getBuildTimeStamp( )
	{
		return AppReleaseInfo.buildTimeStamp;
	}
		
	private static String copyright = "Example Vendor GmbH.";
	@Override
	public String getCopyright( )
	{
		return AppReleaseInfo.copyright;
	}
		
	private static String mail = "office@vendor.example";
	@Override
	public String getMail( )
	{
		return AppReleaseInfo.mail;
	}
		
	private static String version = "TS-3.2.0";
	@Override
	public String getVersion( )
	{
		return AppReleaseInfo.version;
	}
		
	private static String buildRevision = "0";
	@Override
	public String getBuildRevision( )
	{
		return AppReleaseInfo.buildRevision;
	}
		
	private static String company = "Example Vendor GmbH.";
	@Override
	public String getCompany( )
	{
		return AppReleaseInfo.company;
	}
		
	private static String buildHost = "jenkins 203.0.113.68";
	@Override
	public String getBuildHost( )
	{
		return AppReleaseInfo.buildHost;
	}
		
	private static String buildNumber = "909";
	@Override
	public String getBuildNumber( )
	{
		return AppReleaseInfo.buildNumber;
	}
		
	private static String home = "http://www.vendor.example";
	@Override
	public String getHome( )
	{
		return AppReleaseInfo.home;
	}
		
	public static void main( String[] args )
		throws java.lang.Exception
	{
		// Testing args.length first keeps args[0] from throwing on an empty array; any other first
		// argument, such as "-x", takes the showInfo branch.
		if (args.length == 0 || !args[0].equals( "-t" ))
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showInfo( );	
		}
		else
		{
			// Both branches build the same viewer from the class object; only the final display
			// call differs.
			JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showText( );	
		}
	}
}
