/*
 * Reports disk usage of the store container named in SpaceKeeperSettings against its low- and
 * high-water marks. makeInfo reads used, free and size through DiskInfo, divides each by 1024, and
 * flags low and high, and info renders these into FSHeader.html or FSHeader_e.html.
 * checkForErrorReport returns HTML only when high water is reached, while doReport always returns
 * it.
 */
package com.melvitro.notification.archive.systemreport.checks;

import com.melvitro.archive.config.spacekeeper.SpaceKeeperSettings;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.notification.archive.systemreport.SystemReportManag;
import com.melvitro.os.diskinfo.DiskInfo;

public class ReportFSCheck extends BaseSystemReportCheck {


	private SpaceKeeperSettings spaceKeeperSettings = null;
	/**
	 * True only when a positive high water is configured. Otherwise the settings are treated as
	 * autoconfigured and the template omits the low/high verdicts.
	 */
	private boolean SpaceKeeperSettingsFound = false;

	private SystemReportManag systemReportManag;
	private ArchiveLogMessage log;

	public ReportFSCheck(SpaceKeeperSettings spaceKeeperSettings, SystemReportManag systemReportManag, ArchiveLogMessage log){

		this.spaceKeeperSettings = spaceKeeperSettings;
		this.systemReportManag = systemReportManag;
		if(spaceKeeperSettings.getHighWater() > 0)
			SpaceKeeperSettingsFound = true;

		this.log = log;
	}


	public String checkForErrorReport(final DtoConnect connect) throws Exception {

		//report only if high water is reached, otherwise return null
		FsReportInfo info = makeInfo();
		// With high water 0, any non-negative used value counts as high, so this check then always
		// reports.
		if(info.isHigh == true)
			return info(info);

		return null;
	}

	private FsReportInfo makeInfo(){

		boolean isLow = false;

		// The container is queried three separate times, so used, free and size can come from
		// slightly different moments.
		float diskUsed = (float)DiskInfo.diskUsed(spaceKeeperSettings.getUsedStoreContainer().getSeriesContainer())/1024;
		float diskFree = (float)DiskInfo.diskFree(spaceKeeperSettings.getUsedStoreContainer().getSeriesContainer())/1024;
		float diskSize = (float)DiskInfo.diskSize(spaceKeeperSettings.getUsedStoreContainer().getSeriesContainer())/1024;

		float low = spaceKeeperSettings.getLowWater();

		// A mark is counted as reached at equality. For example, used 800 with low 800 sets isLow.
		if(diskUsed >= low)
			isLow = true;

		boolean isHigh = false;
		float high = spaceKeeperSettings.getHighWater();

		if(diskUsed >= high)
			isHigh = true;

		return new FsReportInfo(diskUsed, diskFree, diskSize, isLow, isHigh);
	}

	public String doReport(final DtoConnect connect) throws Exception {

		return info(makeInfo());
	}

	private String info(FsReportInfo info) throws Exception {

		//load html template
		String sbHtml = "";

		//use the error template if "High" is reached or no SpaceKeeper settings were found
		if(SpaceKeeperSettingsFound == true && info.isHigh == false)
			sbHtml = systemReportManag.getHtml("html/FSHeader.html", log).toString();

		else
			sbHtml = systemReportManag.getHtml("html/FSHeader_e.html", log).toString();


		sbHtml = sbHtml.replaceAll("xx_FS_xx", spaceKeeperSettings.getUsedStoreContainer().getSeriesContainerDsc());

		if(SpaceKeeperSettingsFound == false){

			//automatic autoconfigured - can not check Low / High
			sbHtml = sbHtml.replaceAll("xx_isLow_xx", "");
			sbHtml = sbHtml.replaceAll("xx_isHigh_xx", "autoconfigured SpaceKeeper settings.. can not check High/Low");

		}else{
			//SpaceKeeper configured with Low/High water marks
			sbHtml = sbHtml.replaceAll("xx_isLow_xx", info.isLow ? "LowWater reached !" : "LowWater NOT reached !");
			sbHtml = sbHtml.replaceAll("xx_isHigh_xx", info.isHigh ? "HighWater reached !" : "HighWater NOT reached !");
		}

		// BigDecimal(Float.toString(...)).toPlainString() avoids the exponent form of large
		// floats, so 1.5E7 prints as "15000000". The cut keeps at most two decimals, for example
		// "1234.5678" becomes "1234.56".
		String val = new java.math.BigDecimal(Float.toString(info.diskSize)).toPlainString();
		if(val.indexOf(".") != -1)
			val = val.substring(0, val.length() > val.indexOf(".") + 3 ? val.indexOf(".") + 3 : val.length());

		sbHtml = sbHtml.replaceAll("xx_size_xx", "Size = " + val);

		val = new java.math.BigDecimal(Float.toString(info.diskUsed)).toPlainString();
		if(val.indexOf(".") != -1)
			val = val.substring(0, val.length() > val.indexOf(".") + 3 ? val.indexOf(".") + 3 : val.length());

		sbHtml = sbHtml.replaceAll("xx_used_xx",  "Used = " + val);

		val = new java.math.BigDecimal(Float.toString(info.diskFree)).toPlainString();
		if(val.indexOf(".") != -1)
			val = val.substring(0, val.length() > val.indexOf(".") + 3 ? val.indexOf(".") + 3 : val.length());

		sbHtml = sbHtml.replaceAll("xx_free_xx",  "Free = " + val);

		// The water marks are concatenated directly, so their text form depends on the type
		// SpaceKeeperSettings returns.
		val = spaceKeeperSettings.getLowWater() + "";
		if(val.indexOf(".") != -1)
			val = val.substring(0, val.length() > val.indexOf(".") + 3 ? val.indexOf(".") + 3 : val.length());

		sbHtml = sbHtml.replaceAll("xx_low_xx",  "Low = " + val);

		val = spaceKeeperSettings.getHighWater() + "";
		if(val.indexOf(".") != -1)
			val = val.substring(0, val.length() > val.indexOf(".") + 3 ? val.indexOf(".") + 3 : val.length());

		sbHtml = sbHtml.replaceAll("xx_high_xx",  "High = " + val);

		// The division is done in float and then widened. For example, 74.3f prints as
		// "74.30000305175781", which is cut to "74.30". A size of 0 yields Infinity or NaN, which
		// have no '.' and are printed as they are.
		double p = (info.diskUsed*100.0F)/ info.diskSize;
		val = p + "";
		if(val.indexOf(".") != -1)
			val = val.substring(0, val.length() > val.indexOf(".") + 3 ? val.indexOf(".") + 3 : val.length());

		sbHtml = sbHtml.replaceAll("xx_pro_xx", " " + val + " % used");
		return sbHtml;
	}

	class FsReportInfo{

		private float diskUsed, diskFree, diskSize;
		private boolean isLow, isHigh;

		public FsReportInfo(float diskUsed, float diskFree, float diskSize, boolean isLow, boolean isHigh){
			this.diskUsed = diskUsed;
			this.diskFree = diskFree;
			this.diskSize = diskSize;
			this.isLow = isLow;
			this.isHigh = isHigh;
		}
	}

}
