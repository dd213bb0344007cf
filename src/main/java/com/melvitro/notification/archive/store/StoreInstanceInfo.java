package com.melvitro.notification.archive.store;

/**
 * 
 * @description Contains info on Instances occurred in an active Info-Timeslice
 */
public class StoreInstanceInfo {

	private String classUid = "";

	/**
	 * Frame count as passed by StoreSeriesInfo. The dataset overload defaults it to 1.
	 */
	private int numFrames = 0;

	/**
	 * Constructor
	 * 
	 * @param classUid
	 * @param numFrames
	 */
	StoreInstanceInfo(String classUid, int numFrames) {
		this.classUid = classUid;
		this.numFrames = numFrames;
	}

	/**
	 * @return the classUid
	 */
	public String getClassUid() {
		return classUid;
	}

	/**
	 * @return the numFrames
	 */
	public int getNumFrames() {
		return numFrames;
	}

}
