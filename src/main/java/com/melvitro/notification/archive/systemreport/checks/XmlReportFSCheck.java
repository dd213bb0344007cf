/*
 * Builds a disk-space section of an XML system report for the configured series container.
 * makeInfo reads used, free and total size from DiskInfo, divides each by 1024, and flags the low
 * and high water marks by comparing the used value against the settings. doReport either always
 * writes the section or, in limit-check mode, writes it only when the high mark is reached. info
 * then fills an FSReport element with two diskInfo children and an FSReportSettings child and
 * appends it to the caller's element.
 */
package com.melvitro.notification.archive.systemreport.checks;

import com.melvitro.archive.config.spacekeeper.SpaceKeeperSettings;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.notification.archive.systemreport.SystemReportManag;
import com.melvitro.os.diskinfo.DiskInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlReportFSCheck
{
	private SpaceKeeperSettings spaceKeeperSettings = null;
	/**
	 * True only when highWater is positive; when false the section is marked autoconfigured and no
	 * isLow/isHigh attributes are written.
	 */
	private boolean SpaceKeeperSettingsFound =false;
	private SystemReportManag systemReportManag =null;
	private ArchiveLogMessage log =null;
	/**
	 * Sequence number from the caller, written out as fsNr.
	 */
	private int cnt =0;
	
	
	
	public XmlReportFSCheck(SpaceKeeperSettings spaceKeeperSettings,SystemReportManag systemReportManag, ArchiveLogMessage log, int cnt) 
	{
		this.cnt=cnt;
		this.spaceKeeperSettings=spaceKeeperSettings;
		this.systemReportManag=systemReportManag;
		if (spaceKeeperSettings.getHighWater() > 0)
			SpaceKeeperSettingsFound =true;
		this.log=log;
	}
	
	
	/**
	 * Limit-check path: the section is appended only when used space reaches highWater, and the
	 * boolean tells the caller whether anything was added.
	 */
	private boolean checkForErrorReport(Document xml, Element el )throws Exception
	{
		FsReportInfo info = makeInfo();
		if (info.isHigh)
		{
			log.addInfo("XmlReportFSCheck checkForErrorReport isHigh == true");
			info(info, xml, el);
			return true;
		}
		else
			log.addInfo("XmlReportFSCheck checkForErrorReport isHigh == false");
		return false;
	}
	
	private FsReportInfo makeInfo()
	{
		// All three values share the same divisor, so the water marks and the percentages below
		// work on the same scale.
		float diskUsed =DiskInfo.diskUsed(spaceKeeperSettings.getUsedStoreContainer().getSeriesContainer()) /1024.0F;
		float diskFree =DiskInfo.diskFree(spaceKeeperSettings.getUsedStoreContainer().getSeriesContainer()) /1024.0F;
		float diskSize = DiskInfo.diskSize(spaceKeeperSettings.getUsedStoreContainer().getSeriesContainer())/1024.0F;
		
		boolean isLow = false;
		float checkValue =spaceKeeperSettings.getLowWater();
		log.addInfo("diskUsed :" + diskUsed + " ,lowWater :" + checkValue + " ,highWater " + spaceKeeperSettings.getHighWater());
		
		// Both marks are compared against used space with >=, so a used value equal to the mark
		// counts as reached; with highWater 0, any non-negative used value counts as high.
		if (diskUsed >= checkValue)
			isLow=true;
		
		boolean isHigh = false;
		
		 checkValue =spaceKeeperSettings.getHighWater();
		if (diskUsed >= checkValue)
			isHigh=true;
		
		return new FsReportInfo(diskUsed, diskFree, diskSize, isLow, isHigh);
	}
	
	/**
	 * Without limitCheck the section is always appended and true is returned; with it, the result
	 * comes from checkForErrorReport.
	 */
	public boolean doReport (boolean limitCheck, Document xml, Element el )throws Exception
	{
		log.addInfo("XmlReportFSCheck doReport limitCheck :" +limitCheck);
		if (limitCheck)
			return checkForErrorReport(xml, el);
		 info(makeInfo(), xml, el);
		 return true;
	}
	
	private void info(FsReportInfo info, Document xml, Element el) throws Exception
	{
		Element elFsRep = xml.createElement("FSReport");
		Element elFsRepSetting = xml.createElement("FSReportSettings");
		elFsRepSetting.setAttribute("fsReportName", spaceKeeperSettings.getUsedStoreContainer().getSeriesContainerName() );
		elFsRepSetting.setAttribute("dir", spaceKeeperSettings.getUsedStoreContainer().getSeriesContainer() );
		elFsRepSetting.setAttribute("dsc", spaceKeeperSettings.getUsedStoreContainer().getSeriesContainerDsc());
		elFsRepSetting.setAttribute("type", spaceKeeperSettings.getUsedStoreContainer().getUsedFlType() );
		elFsRepSetting.setAttribute("isStoreContainer", spaceKeeperSettings.getUsedStoreContainer().isStorageContainer() +"");
		elFsRepSetting.setAttribute("isNightlyCheck", spaceKeeperSettings.isUseNightlyCheck() +"");
		elFsRepSetting.setAttribute("nightlyCheckStart", spaceKeeperSettings.getNightlyStartStr() +"");
		elFsRepSetting.setAttribute("nightlyCheckEnd", spaceKeeperSettings.getNightlyEndStr() +"");
		elFsRepSetting.setAttribute("noDelete", spaceKeeperSettings.isNoDelete() +"");
		log.addInfo("XmlReportFSCheck check fsReportName" + spaceKeeperSettings.getUsedStoreContainer().getSeriesContainerName());
		
		String val;
		
		// Starts at 0 and is raised to 1 for low, then to 2 for high, so high wins when both are
		// reached.
		elFsRep.setAttribute("limitReached", "0");
		if (!SpaceKeeperSettingsFound)
		{
			elFsRepSetting.setAttribute("autoconfigured", "true");
		}
		else
		{
			elFsRepSetting.setAttribute("autoconfigured", "false");
			String isL = info.isLow ?"true":"false" ;
			if (info.isLow)
				elFsRep.setAttribute("limitReached", "1");
			
			elFsRep.setAttribute("isLow", isL );
			String isH = info.isHigh ?"true":"false" ;
			elFsRep.setAttribute("isHigh",isH  );
			if (info.isHigh)
				elFsRep.setAttribute("limitReached", "2");
			log.addInfo("XmlReportFSCheck check isLow: " + isL +", isHigh :" +isH );
		}
		
		
		
		
		 // BigDecimal over Float.toString avoids exponent notation, then the text is cut, not
		 // rounded, to two decimals: "12.3456" has its dot at 2, so it is cut to "12.34"; "12.5"
		 // stays as is.
		 val =new java.math.BigDecimal(Float.toString(info.diskSize)).toPlainString();
		if (val.indexOf(".") != -1)
			val=val.substring(0, val.length() >val.indexOf(".")+3 ? val.indexOf(".") +3:val.length());
		
		elFsRep.setAttribute("diskSize",  val);
		
		log.addInfo("XmlReportFSCheck check diskSize: " + val );
		
		val =new java.math.BigDecimal(Float.toString(info.diskUsed)).toPlainString();
		if (val.indexOf(".") != -1)
			val=val.substring(0, val.length() >val.indexOf(".")+3 ? val.indexOf(".") +3:val.length());
		elFsRep.setAttribute("diskUsed", val);
		log.addInfo("XmlReportFSCheck check diskUsed: " + val );
		Element diskU = xml.createElement("diskInfo");
		diskU.setAttribute("name", "diskUsed");
		diskU.setAttribute("value", val);
		
		 val =new java.math.BigDecimal(Float.toString(info.diskFree)).toPlainString();
		if (val.indexOf(".") != -1)
			val=val.substring(0, val.length() >val.indexOf(".")+3 ? val.indexOf(".") +3:val.length());
		elFsRep.setAttribute("diskFree", val );
		Element diskF = xml.createElement("diskInfo");
		diskF.setAttribute("name", "diskFree");
		diskF.setAttribute("value", val);
		// Float division, so a diskSize of 0 yields Infinity or NaN instead of an exception; e.g.
		// free 25 and size 200 give "12.5", written as "12.5%" on the free diskInfo.
		double p =(info.diskFree*100) / info.diskSize;
		val =p+"";
		if (val.indexOf(".") != -1)
			val=val.substring(0, val.length() >val.indexOf(".")+3 ? val.indexOf(".") +3:val.length());
		diskF.setAttribute("proc", val+"%");
		log.addInfo("XmlReportFSCheck check diskFree: " + val );
		
		
		
		 // The water marks go through the same two-decimal cut as the disk values.
		 val =spaceKeeperSettings.getLowWater()+"" ;
		if (val.indexOf(".") != -1)
			val=val.substring(0, val.length() >val.indexOf(".")+3 ? val.indexOf(".") +3:val.length());
		elFsRepSetting.setAttribute("lowWater", val );
		log.addInfo("XmlReportFSCheck check lowWater: " + val );
		val =spaceKeeperSettings.getHighWater()+"" ;
		if (val.indexOf(".") != -1)
			val=val.substring(0, val.length() >val.indexOf(".")+3 ? val.indexOf(".") +3:val.length());
		elFsRepSetting.setAttribute("highWater", val);
		log.addInfo("XmlReportFSCheck check highWater: " + val );
		
		elFsRep.setAttribute("fsNr", cnt +"");
		
		 // The used percentage is written both on FSReport as procUsed and on the used diskInfo
		 // child, which is only filled in here.
		 p =(info.diskUsed*100) / info.diskSize;
		 val =p+"";
		if (val.indexOf(".") != -1)
			val=val.substring(0, val.length() >val.indexOf(".")+3 ? val.indexOf(".") +3:val.length());
		elFsRep.setAttribute("procUsed", val+"%");
		log.addInfo("XmlReportFSCheck check procUsed: " + val +"%");
		
		
		diskU.setAttribute("proc", val+"%");
		
		
		// Children are appended in the order used, free, settings; the section goes into the
		// caller's element only at the very end.
		elFsRep.appendChild(diskU);
		elFsRep.appendChild(diskF);
		elFsRep.appendChild(elFsRepSetting);
		el.appendChild(elFsRep);
	}
	
	
	
	class FsReportInfo
	{
		private float diskUsed;
		private float diskFree;
		private float diskSize;
		private boolean isLow;
		private boolean isHigh;
		public FsReportInfo(float diskUsed, float diskFree, float diskSize,
				boolean isLow, boolean isHigh) {
			super();
			this.diskUsed = diskUsed;
			this.diskFree = diskFree;
			this.diskSize = diskSize;
			this.isLow = isLow;
			this.isHigh = isHigh;
		}
		
		
	}

}
