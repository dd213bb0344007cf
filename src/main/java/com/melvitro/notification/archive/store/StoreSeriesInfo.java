package com.melvitro.notification.archive.store;

import com.melvitro.archive.log.ArchiveLogMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Tags;

/**
 * InfoLog Utility
 * 
 * @description Contains info on Series occurred in an active Info-Timeslice
 */
public class StoreSeriesInfo {

	private File path = null;

	private String firstInstance = "";

	private StoreInfoHandler storeMailHandler = null;

	/**
	 * Sum of frame counts, not instances. Three single-frame instances plus one 20-frame instance
	 * give 23.
	 */
	private int instCnt = 0;

	private Dataset ds = null;

	private ArrayList listInst = new ArrayList();

	private HashMap mapInst = new HashMap();

	private String fileLocationHolderId = null;

	/**
	 * Constructor
	 * 
	 * @param path
	 * @param ds
	 * @param storeMailHandler
	 */
	public StoreSeriesInfo(File path, Dataset ds, StoreInfoHandler storeMailHandler) {
		this.ds = ds;
		this.path = path;
		this.storeMailHandler = storeMailHandler;
	}

	/**
	 * add a single instance using the same length for stream and file
	 * 
	 * @param ds
	 * @param sendTime
	 * @param fileAndStreamLen
	 */
	public void addInstance(Dataset ds, long sendTime, long fileAndStreamLen) {
		// The same length is added to both the stream and file size sums.
		addInstance(ds, sendTime, fileAndStreamLen, fileAndStreamLen);
	}

	/**
	 * add a single instance to the collection as full info
	 * 
	 * @param instUID
	 * @param numFrame
	 * @param sopClassUid
	 * @param sendTime
	 * @param streamLen
	 * @param fileLen
	 */
	public synchronized void addInstance(String instUID, int numFrame, String sopClassUid, long sendTime,
			long streamLen, long fileLen) {
		// firstInstance is set only while instCnt is 0. An instance added with numFrame 0 leaves
		// the count at 0, so the next one replaces it.
		if (instCnt == 0)
			this.firstInstance = instUID;
		this.instCnt += numFrame;
		// listInst and mapInst must stay in step. A repeated UID appears twice in the list, while
		// the map keeps only the latest entry.
		listInst.add(instUID);
		mapInst.put(instUID, new StoreInstanceInfo(sopClassUid, numFrame));
		// Also touches the handler, which delays its notification.
		storeMailHandler.increaseNotifyTimeAndSize(sendTime, streamLen, fileLen);
	}

	/**
	 * add a single instance to the collection, taking the info from the dataset
	 * 
	 * @param ds
	 * @param sendTime
	 * @param streamLen
	 * @param fileLen
	 */
	public synchronized void addInstance(Dataset ds, long sendTime, long streamLen, long fileLen) {
		String instUID = ds.getString(Tags.SOPInstanceUID);
		if (instCnt == 0)
			this.firstInstance = instUID;
		int numFrame = 1;
		// Without NumberOfFrames the instance counts as one frame.
		Integer in = ds.getInteger(Tags.NumberOfFrames);
		if (in != null)
			numFrame = in.intValue();
		this.instCnt += numFrame;
		listInst.add(instUID);
		mapInst.put(instUID, new StoreInstanceInfo(ds.getString(Tags.SOPClassUID), numFrame));
		storeMailHandler.increaseNotifyTimeAndSize(sendTime, streamLen, fileLen);
	}

	/**
	 * This is used to remove Instance information from the internal listing
	 * (array and mapping)
	 * 
	 * @param sopInstUID
	 *            the instance UID to search for the data
	 * @param log
	 *            logging info object
	 */
	public synchronized void removeFailedInstance(String sopInstUID, ArchiveLogMessage log) {
		// Removes only the first list occurrence. instCnt and the handler's time and size sums are
		// not reduced.
		listInst.remove(sopInstUID);
		mapInst.remove(sopInstUID);
		log.addWarn("StoreSeriesInfo removeFailedInstance : " + sopInstUID + ", from listInst & mapInst");
	}

	/**
	 * Getter for the first dataset registred Object for this timeslice
	 * 
	 * @return Dataset containing Tags of this series
	 */
	public Dataset getDs() {
		return ds;
	}

	/**
	 * Quick overview of the relevant data
	 * @return SeriesInstanceUID, SeriesDate, SeriesDescription
	 */
	public String getInfo() {
		return ds.getString(Tags.SeriesInstanceUID) + " / " + ds.getString(Tags.SeriesDate) + " / "
				+ ds.getString(Tags.SeriesDescription);
	}

	/**
	 * Getter for the instance count within a timeslice
	 * 
	 * @return
	 */
	public int getInstCnt() {
		return instCnt;
	}

	/**
	 * @param instCnt
	 *            the instance count to set
	 */
	public void setInstCnt(int instCnt) {
		// Overrides the accumulated frame sum.
		this.instCnt = instCnt;
	}

	/**
	 * @return the path
	 */
	public File getPath() {
		return path;
	}

	/**
	 * @param path
	 *            the path to set
	 */
	public void setPath(File path) {
		this.path = path;
	}

	/**
	 * Getter for the first instance as string. Raw value
	 * 
	 * @return SOPInstanceUID as String
	 */
	public String getFirstInstance() {
		return firstInstance;
	}

	/**
	 * Getter for the list of instances as string. (SUIDs).
	 * 
	 * @return list of SOPInstanceUIDs
	 */
	public ArrayList getListInst() {
		// Returns the live list. It must stay in step with getMapInst.
		return listInst;
	}

	/**
	 * Getter for the Map of instances by SOPInstanceUID.
	 * 
	 * @return map of SOPInstanceUID to StoreInstanceInfo
	 */
	public HashMap getMapInst() {
		return mapInst;
	}

	/**
	 * @return the fileLocationHolderId
	 */
	public String getFileLocationHolderId() {
		return fileLocationHolderId;
	}

	/**
	 * @param fileLocationHolderId
	 *            the fileLocationHolderId to set
	 */
	public void setFileLocationHolderId(String fileLocationHolderId) {
		this.fileLocationHolderId = fileLocationHolderId;
	}
}
