package welrevan;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

/**
 * Release metadata returned by the ReleaseInfo getters; every field is static, so all instances
 * report the same values.
 */
public class AppReleaseInfo extends ReleaseInfo {
	/**
	 * The value is milliseconds since the epoch. getBuildDate returns this shared Date object
	 * itself rather than a copy.
	 */
	private static Date buildDate = new Date(1522825484176L);
	/** Getter for property buildDate.
	 * @return Value of property buildDate.
	 */
	@Override
	public Date getBuildDate()
	{
	    return buildDate;
	}
	
	private static String project = "WelreVan";
	/** Getter for property project.
	 * @return Value of property project.
	 */
	@Override
	public String getProject()
	{
	    return project;
	}
	/**
	 * The timestamp text is kept apart from buildDate, and nothing here keeps the two consistent.
	 */
	private static String buildTimeStamp = "20180404-0904";
	/** Getter for property buildTimeStamp.
	 * @return Value of property buildTimeStamp.
	 */
	@Override
	public String getBuildTimeStamp()
	{
	        return buildTimeStamp;
	}
	
	private static String copyright = "Example Vendor GmbH.";
	/** Getter for property copyright.
	 * @return Value of property copyright.
	 */
	@Override
	public String getCopyright()
	{
	    return copyright;
	}
	
	private static String mail = "office@vendor.example";
		/** Getter for property mail.
		 * @return Value of property mail.
		 */
		@Override
		public String getMail()
		{
		    return mail;
		}
		
	private static String version = "TS-3.2.0";
	/** Getter for property version.
	 * @return Value of property version.
	 */
	@Override
	public String getVersion()
	{
	    return version;
	}
	
	/**
	 * Revision and build number are held as strings, so they are never parsed or range-checked
	 * here.
	 */
	private static String buildRevision = "0";
		/** Getter for property buildRevision.
		 * @return Value of property buildRevision.
		 */
		@Override
		public String getBuildRevision()
		{
		    return buildRevision;
		}
		private static String company = "Example Vendor GmbH.";
	/** Getter for property company.
	 * @return Value of property company.
	 */
	@Override
	public String getCompany()
	{
	    return company;
	}
	
	private static String buildHost = "jenkins 10.10.8.68";
	/** Getter for property buildHost.
	 * @return Value of property buildHost.
	 */
	@Override
	public String getBuildHost()
	{
	        return buildHost;
	}

    private static String buildNumber = "909";
         /** Getter for property buildNumber.
         * @return Value of property buildNumber.
         */
        @Override
        public String getBuildNumber()
        {
             return buildNumber;
        }
        
    private static String home = "http://www.vendor.example";
             /** Getter for property home.
             * @return Value of property home.
             */
            @Override
            public String getHome()
            {
                 return home;
            }

/** Shows the release info; with "-t" as first argument it is shown as text. */
public static void main( String[] args )  throws Exception

{

   // No argument, or any first argument other than "-t", leads to showInfo. Arguments after the
   // first are ignored.
   if(args.length == 0 ||!args[0].equals("-t"))
   {
     JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
     view.showInfo();
   }
   else
   {
     JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
     view.showText();
   }
}
}
