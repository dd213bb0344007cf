package com.melvitro.notification.archive.store;

import java.io.File;
import java.util.Hashtable;

import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Tags;

/**
 * 
 * @description Contains info on Studies occurred in an active Info-Timeslice
 */
public class StoreStudyInfo {

	private StoreInfoHandler storeMailHandler = null;
	
	private Dataset ds = null;
	
	private Hashtable mapSerInfo = new Hashtable();

	/**
	 * 
	 * @param ds
	 * @param storeMailHandler
	 */
	public StoreStudyInfo(Dataset ds, StoreInfoHandler storeMailHandler) {
		this.ds = ds;
		this.storeMailHandler = storeMailHandler;
	}

	/**
	 * @return the ds
	 */
	public Dataset getDs() {
		return ds;
	}

	/**
	 * Returns the SerInfo Object regarding to the to UID
	 * @param path
	 * @param serUid
	 * @param ds
	 * @return SerInfo Object
	 */
	public StoreSeriesInfo getSerInfo(File path, String serUid, Dataset ds) {
		// The key passed as serUid selects the series entry. path and ds are used only when
		// creating it, so an existing entry is returned unchanged. The handler is touched either
		// way, restarting its quiet period.
		StoreSeriesInfo serInfo = (StoreSeriesInfo)mapSerInfo.get(serUid);
		if(serInfo == null) {
			serInfo = new StoreSeriesInfo(path, ds, storeMailHandler);
			mapSerInfo.put(serUid, serInfo);
		}
		storeMailHandler.updateTouched();
		return serInfo;
	}

	/**
	 * @return the mapSerInfo
	 */
	public Hashtable getMapSerInfo() {
		return mapSerInfo;
	}

	/**
	 * getter for a String value 
	 * @return StudyInstanceUID, StudyDate, StudyDescription
	 */
	public String getInfo() {
		return ds.getString(Tags.StudyInstanceUID) + " / " + ds.getString(Tags.StudyDate) + " / "
				+ ds.getString(Tags.StudyDescription);
	}
}
