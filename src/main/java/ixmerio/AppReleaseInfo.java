/*
 * Supplies fixed build and release metadata by overriding the ReleaseInfo getters, each returning
 * one static constant field; main passes this class to JReleaseInfoViewer, which shows the data
 * either as text or in its default view, depending on the first argument.
 */
package ixmerio;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

/**
 * Build information file of the project
 */
public class AppReleaseInfo extends ReleaseInfo
{
	/**
	 * The long literal is milliseconds since the epoch, as java.util.Date's constructor expects.
	 */
	private static Date buildDate = new Date(1522825385364l);
	@Override
	public Date getBuildDate() 
	{
		return buildDate;
	}
	
	private static String project = "IxmeRio";
	@Override
	public String getProject() 
	{
		return project;
	}
	
	private static String buildTimeStamp = "20180404-0903";
	@Override
	public String getBuildTimeStamp() 
	{
		return buildTimeStamp;
	}
	
	private static String copyright = "Example Vendor GmbH.";
	@Override
	public String getCopyright() 
	{
		return copyright;
	}
	
	private static String mail = "office@vendor.example";
	@Override
	public String getMail() 
	{
		return mail;
	}

	private static String version = "TS-3.2.0";
		@Override
		public String getVersion() 
		{
			return version;
		}

	private static String buildRevision = "0";
	@Override
	public String getBuildRevision()
	{
		return buildRevision;
	}
	
	private static String company = "Example Vendor GmbH.";
	@Override
	public String getCompany() 
	{
		return company;
	}
	
	private static String buildHost = "jenkins 203.0.113.68";
	@Override
	public String getBuildHost() 
	{
		return buildHost;
	}
	
	private static String buildNumber = "909";
	@Override
	public String getBuildNumber() 
	{
		return buildNumber;
	}
	
	private static String home = "http://www.vendor.example";
	@Override
	public String getHome() 
	{
		return home;
	}

	public static void main(String [] args) throws Exception
	{
		// The length check runs first so args[0] is read only when an argument exists; no
		// argument, or any first argument other than "-t", falls through to showInfo.
		if(args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class );
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class );
			view.showInfo();
		}
	}
}
