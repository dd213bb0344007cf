/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a private static
 * field that is set when the class loads. The main entry point passes this class to
 * JReleaseInfoViewer and picks one of its two views from the command-line arguments.
 */
package milezo;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

/** Application Release Info.
 *  <p>
 *  This class encapsulates the release information.
 *  The class  JReleaseInfoViewer offers 2 methods for viewing:
 *  <p> <code>  JReleaseInfoViewer viewer = new JReleaseInfoViewer(AppReleaseInfo.class);
 *      <br> viewer.showText();
 *      <br> viewer.showInfo();
 *  </code> 
 *  </p>
 */
public class AppReleaseInfo extends ReleaseInfo 
{
	@Override
	public java.util.Date getBuildDate()
		{ return buildDate ; }
	/**
	 * Built from milliseconds since the Unix epoch, so getBuildDate returns this single Date
	 * instance on every call.
	 */
	private static java.util.Date buildDate = new java.util.Date( 1522825441434L);

	@Override
	public String getProject()
		{ return project ; }
	private static String project = "SpiritHL7Mapping";

	@Override
	public String  getBuildTimeStamp()
		{ return buildTimeStamp ; }
	private static String buildTimeStamp = "20180404-0904";

	@Override
	public String getCopyright() 
		{ return copyright ; }
	private static String copyright = "Sample Health Company";

	@Override
	public String getMail() 
		{ return mail ; }
	private static String mail = "office@vendor.example";
		
	@Override
	public String getVersion() 
		{ return version ; }
	private static String version = "TS-3.2.0";

	@Override
	public String getBuildRevision() 
		{ return buildRevision ; }
	private static String buildRevision = "0";

	@Override
	public String getCompany() 
		{ return company ; }
	private static String company = "Sample Health Company";
	
	@Override
	public String getBuildHost() 
		{ return buildHost ; }
	private static String buildHost = "jenkins 10.10.8.68";
	
	@Override
	public String getBuildNumber() 
		{ return buildNumber ; }
	private static String buildNumber = "909";
	
	@Override
	public String getHome() 
		{ return home ; }
	private static String home = "http://www.vendor.example";

	public static void main(String[] args) throws Exception
	{	if( args.length != 0 && args[0].equals("-t") )
		{
			// The viewer receives the class object rather than an instance.
			JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showText(); // Text only ...
		}
		else
		{
			// Any other first argument, or no argument at all, leads to the viewer's info display.
			JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showInfo();
		}
	}
}
