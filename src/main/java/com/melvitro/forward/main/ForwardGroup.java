/*
 * Holds the per-group state of the forward queue. The group name and the persist flag are fixed at
 * construction, the stop flag can change from any thread, and the package counters are exposed
 * read-only.
 */
package com.melvitro.forward.main;

/**
 * One group of the forward queue: whether it is stopped, whether finished orders stay in the
 * database (as FINISHED) or are deleted, and the counts of the orders handed out in packages.
 */
public class ForwardGroup {

	private final String group;
	private final boolean persistFinshed;
	/**
	 * volatile, so a stop set by one thread is seen by threads that check isStopped without
	 * locking.
	 */
	private volatile boolean stopped = false;
	private int packageNr = 0;
	/**
	 * The counters are plain ints with no synchronization; they are read through the getters
	 * below.
	 */
	private int lastPackageOrdCnt = 0;
	private int lastPackageAllOrdCnt = 0;
	private int allOrdCnt = 0;

	public ForwardGroup(String group, boolean persistFinshed) {
		this.group = group;
		this.persistFinshed = persistFinshed;
	}

	public String getGroup() {
		return group;
	}

	public boolean isPersistFinshed() {
		return persistFinshed;
	}

	public boolean isStopped() {
		return stopped;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public int getPackageNr() {
		return packageNr;
	}

	public int getLastPackageOrdCnt() {
		return lastPackageOrdCnt;
	}

	public int getLastPackageAllOrdCnt() {
		return lastPackageAllOrdCnt;
	}

	public int getAllOrdCnt() {
		return allOrdCnt;
	}
}
