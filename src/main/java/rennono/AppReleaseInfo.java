/*
 * Supplies fixed release metadata by overriding the ReleaseInfo getters with constants kept in
 * static fields. Its main method hands this class to JReleaseInfoViewer, which presents the
 * values.
 */
package rennono;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
	  /**
	   * Each getter reads a static field through this, so every instance returns the same values,
	   * fixed when the class loads.
	   */
	  @Override
	  public Date getBuildDate() {
		return buildDate;
	}
	  /**
	   * The Date is built from epoch milliseconds, and getBuildDate returns this one shared object
	   * rather than a copy.
	   */
	  private static Date buildDate = new Date(1522825412991l);
	  @Override
	  public String getProject() {
		return this.project;
	}
	  private static String project = "RennoNo";
	  @Override
	  public String getBuildTimeStamp() {
		return this.buildTimeStamp;
	}
	  private static String buildTimeStamp = "20180404-0903";
	  @Override
	  public String getCopyright() {
		return this.copyright;
	}
	  private static String copyright = "Acme Imaging Ltd.";
	  @Override
	  public String getMail() {
		return this.mail;
	}
	  private static String mail = "office@acme-imaging.example";
	  @Override
	  public String getVersion() {
		return this.version;
	}
	  private static String version = "TS-3.2.0";
	  @Override
	  public String getBuildRevision() {
		return this.buildRevision;
	}
	  private static String buildRevision = "0";
	  @Override
	  public String getCompany() {
		return this.company;
	}
	  private static String company = "Acme Imaging Ltd.";
	  @Override
	  public String getBuildHost() {
		return this.buildHost;
	}
	  private static String buildHost = "jenkins 10.10.8.68";
	  @Override
	  public String getBuildNumber() {
		return this.buildNumber;
	}
	  private static String buildNumber = "909";
	  @Override
	  public String getHome() {
		return this.home;
	}
	  private static String home = "http://www.acme-imaging.example";

  public static void main( String[] args) throws Exception {
    // Short-circuit evaluation keeps args[0] from being read when there are no arguments. Only an
    // exact, case-sensitive "-t" selects showText, and anything else selects showInfo.
    if ( args.length == 0 || ! args[ 0].equals( "-t")) {
      JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class);
      view.showInfo();
    } else {
      JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class);
      view.showText();
    }
  }
}
