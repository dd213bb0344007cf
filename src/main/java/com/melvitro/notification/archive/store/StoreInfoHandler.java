package com.melvitro.notification.archive.store;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;
import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Tags;

/**
 * InfoLog Utility for the Notifier implementation related to the Archive
 * project
 * 
 * @description Class collection the received instances for a timeslot and
 *              handels the notify process
 */
public class StoreInfoHandler {

	/** Timepoint of last action */
	private long lastTouched = System.currentTimeMillis();

	/** Image Transfer Time Sum */
	private long imgSendTime = 0;

	/** Timepoint of Creation */
	private long startTime = System.currentTimeMillis();

	/** Timepoint of last Notification */
	private long notifyTime = 0;

	/** File Size Sum */
	private long totSize = 0;

	/** Stream Size Sum */
	private long streamSize = 0;

	/** Map of studyInfos */
	private Hashtable mapStyInfo = new Hashtable();

	/** Milliseconds without action before the notification is done */
	private int checkTime = 3000;

	/** Notification thread */
	private Thread td = null;

	/** Keeps the notification thread running */
	private boolean run = false;

	/** Flag notify status */
	private boolean isNotified = false;

	/** First Dataset for this timeslice */
	private Dataset ds = null;

	/** Identifier for this timeslice */
	private String id = "";

	/** Notifier types registered to this InfoHandler */
	private ArrayList listener = new ArrayList();

	/** a log with this objects param */
	private ArchiveLogMessage log = null;

	/** if == old stop this instance for further usages */
	private boolean isOld = false;

	/** System log category */
	private static Category sysLog = Category.getInstance("spirit.archive.InfoHandler");

	/** a collection of parameter passed also to the listeners **/
	private Map<String, Object> props = new HashMap<String, Object>();

	/**
	 * Constructor to init a new instance of Class StoreInfoHandler
	 * 
	 * @param ds
	 *            first ds for this timeslice
	 * @param checkTimeMs
	 *            milliseconds without action before the notification is done
	 * @param id
	 *            Uniqueid for this object and its notifications
	 * @param notUniqueLogId
	 *            a time not unique logid to allow a kind of grouping or more
	 *            handy reading
	 */
	StoreInfoHandler(Dataset ds, int checkTimeMs, String id, String notUniqueLogId) {
		// One log per handler. It is written out only when notifyNotifier calls log.log().
		this.log = this.log = new ArchiveLogMessage(Action.STORE_INFO_HANDLER, "Example-Vendor-Archive StoreInfoHandler "
				+ notUniqueLogId);
		this.ds = ds;
		this.checkTime = checkTimeMs;
		this.id = id;
		log.addFine("new StoreInfoHandler .... id = " + this.id);
	}

	/**
	 * Adds the given times and sizes to the sums and marks this object as touched
	 * 
	 * @param imgSendTime
	 * @param streamSize
	 * @param fileLen
	 */
	public synchronized void increaseNotifyTimeAndSize(long imgSendTime, long streamSize, long fileLen) {
		// Touching first restarts the quiet period, so notification keeps being postponed while
		// instances still arrive.
		updateTouched();
		this.imgSendTime += imgSendTime;
		this.totSize += fileLen;
		this.streamSize += streamSize;
	}

	/**
	 * Begin notification thread process
	 */
	public synchronized void startNotify() {
		// While a thread is alive no second one starts. After it finishes, run is false, so a new
		// call starts a fresh thread and startNotification fires again.
		if (run && td.isAlive()) {
			log.addInfo("StoreInfoHandler Thread is alive ... return ....");
			return;
		}
		run = true;
		// Polls every checkTime ms and notifies after one full quiet period. With checkTime 3000,
		// start at 0 and an instance at 2500: the wake at 3000 sees a change, the wake at 6000
		// sees none and notifies.
		td = new Thread() {
			public void run() {
				for (int i = 0; i < listener.size(); i++) {
					try {
						log.addInfo("StoreInfoHandler call listener.startNotification !!!! "
								+ (StoreInfoListener) listener.get(i));
						((StoreInfoListener) listener.get(i)).startNotification(StoreInfoHandler.this, log);
					} catch (Exception e) {
						log.addError("ERROR StoreInfoHandler startNotification : " + e.getMessage(), e);
					}
				}
				while (run) {
					// Snapshot taken before sleeping, so any updateTouched during the sleep makes
					// it differ.
					long touched = lastTouched;
					try {
						sysLog.info("StoreInfoHandler sleep = " + checkTime);
						sleep(checkTime);
						if (touched == lastTouched) {
							log.addInfo("StoreInfoHandler lastTouched == touched ... notify Notifier !!!! ");
							if (listener != null) {
								for (int i = 0; i < listener.size(); i++) {
									try {
										log.addInfo("StoreInfoHandler call listener.beforeNotification !!!! "
												+ (StoreInfoListener) listener.get(i));
										((StoreInfoListener) listener.get(i)).beforeNotification(StoreInfoHandler.this,
												log);
									} catch (Exception e) {
										log.addError(
												"ERROR StoreInfoHandler beforeNotification : " + e.getMessage(), e);
									}
								}
								// A listener may touch the handler in beforeNotification to
								// postpone. run is still true, so the loop waits another period.
								if (touched != lastTouched) {
									log.addInfo("StoreInfoHandler touched!=lastTouched  continue !!!! ");
									continue;
								}
							}
							// run is cleared before notifying so the loop exits afterwards.
							run = false;
							notifyNotifier();
						} else {
							log.addInfo("StoreInfoHandler lastTouched != touched wait longer !!!");
						}
					} catch (Exception e) {
						log.addFine("StoreInfoHandler interrupted !!");
					}
				}
			}
		};
		td.start();
	}

	/**
	 * Add the given listener to notification collection
	 * @param list to notify after instance store
	 */
	public void addStoreInfoListener(StoreInfoListener list) {
		// Duplicates are detected by equals. This method does not synchronize.
		if (listener.contains(list)) {
			log.addFine("StoreInfoHandler addStoreInfoListener .. StoreInfoListener already added... " + list);
			return;
		}
		log.addFine("add new addStoreInfoListener " + list);
		listener.add(list);
	}

	/**
	 * remove the given listener from notification collection
	 * @param list to notify after instance store
	 * @return true when listener was found
	 */
	public boolean removeStoreInfoListener(StoreInfoListener list) {
		return listener.remove(list);
	}

	/**
	 * Stop the thread and init the notification process now
	 * @note this causes notifications 
	 */
	public void notifyNow() {
		log.addFine("notifyNow() !!! " + id);
		// Clearing run and interrupting ends the sleeping thread. notifyNotifier's isNotified
		// guard keeps a racing thread from notifying a second time. Exceptions are ignored.
		run = false;
		if (td != null) {
			td.interrupt();
		}
		try {
			notifyNotifier();
		} catch (Exception e) {}
	}

	/**
	 * Get the patientid as string
	 * @return PatientID of the first dataset
	 */
	public String getPatientId() {
		return ds.getString(Tags.PatientID);
	}

	/**
	 * Quickly summarizes info
	 * @return PatientID, PatientName, PatientSex and PatientBirthDate
	 */
	public String getInfo() {
		return ds.getString(Tags.PatientID) + " / " + ds.getString(Tags.PatientName) + " / "
				+ ds.getString(Tags.PatientSex) + " / " + ds.getString(Tags.PatientBirthDate);
	}

	/**
	 * Get this unique id
	 * @return
	 */
	public String getId() {
		return id;
	}

	/**
	 * Removes this handler from the notifier and calls doNotification on all
	 * listeners, only once
	 * NOTE: synchronized
	 */
	private synchronized void notifyNotifier() {
		// doNotification runs at most once per handler, even when the thread and notifyNow race.
		if (isNotified) {
			log.addWarn("StoreInfoHandler.notifyNotifier... isNotified == true !! ... return !! ");
			log.log();
			return;
		}
		isNotified = true;
		log.addFine("StoreInfoHandler.notifiyNotifier .... InfoNotifier.removeStoreInfoHandler..." + id);
		// Deregisters before calling listeners, so a store arriving with the same id gets a fresh
		// handler instead of marking this one old.
		StoreInfoNotifier.getInstance().removeStoreInfoHandler(id);
		this.notifyTime = System.currentTimeMillis();
		for (int i = 0; i < listener.size(); i++) {
			try {
				log.addInfo("StoreInfoHandler call listener.doNotification !!!! "
						+ (StoreInfoListener) listener.get(i));
				((StoreInfoListener) listener.get(i)).doNotification(this, log);
			} catch (Exception e) {
				log.addError("ERROR StoreInfoHandler doNotification : " + e.getMessage(), e);
			}
		}
		// MUST BE LAST !!!!!!!!!!!
		log.log();
	}

	/**
	 * Try to calculate the number of instances (files) we work on for this
	 * instance.
	 * @return And integer count
	 */
	public int calculateInstCount() {
		// Sums instCnt, which counts frames. Two instances, one with 10 frames and one without
		// NumberOfFrames, give 11.
		Hashtable mapStyInfo = getMapStyInfo();
		Iterator it = mapStyInfo.keySet().iterator();
		int instanceCount = 0;
		while (it.hasNext()) {
			StoreStudyInfo storeMailStudyInfo = (StoreStudyInfo) mapStyInfo.get(it.next().toString());
			Hashtable mapSer = storeMailStudyInfo.getMapSerInfo();
			Iterator ite = mapSer.keySet().iterator();
			while (ite.hasNext()) {
				StoreSeriesInfo storeMailSeriesInfo = (StoreSeriesInfo) mapSer.get(ite.next().toString());
				if (storeMailSeriesInfo.getInstCnt() == 0) {
					continue;
				}
				instanceCount += storeMailSeriesInfo.getInstCnt();
			}
		}
		return instanceCount;
	}

	/**
	 * Getter for the Map of StoreStudyInfo 
	 * @param styUid study identifier to check the list if such already exists
	 * @param ds dataset to store in StoreInfoHandler AND StoreStudyInfo
	 * 
	 * @return StoreStudyInfo object for the given styUid OR if there was none then a new one.
	 * The new will be inserted into this Map.mapStyInfo and returned afterwards
	 */
	public StoreStudyInfo getStyInfo(String styUid, Dataset ds) {
		// An existing entry is returned as is and ds is ignored. The handler is touched either
		// way.
		StoreStudyInfo styInfo = (StoreStudyInfo) mapStyInfo.get(styUid);
		if (styInfo == null) {
			styInfo = new StoreStudyInfo(ds, this);
			mapStyInfo.put(styUid, styInfo);
		}
		updateTouched();
		return styInfo;
	}

	/**
	 * mark theses object as touched in context of last modification
	 */
	public void updateTouched() {
		this.lastTouched = System.currentTimeMillis();
	}

	/**
	 * Getter for the Map of StoreStudyInfo
	 * 
	 * @return
	 */
	public Hashtable getMapStyInfo() {
		return mapStyInfo;
	}

	/**
	 * Getter for this Objects startup time
	 * @return
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * Setter for the init time of this object.
	 * @param startTime milliseconds since 1970
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Get the time when the notification process was fired
	 * @return long value of time in milliseconds from 1970
	 */
	public long getNotifyTime() {
		return notifyTime;
	}

	/**
	 * Get the first dataset for this instance of StoreInfoHandler
	 * @return dataset for first image in this timeslice
	 */
	public Dataset getDs() {
		return ds;
	}

	/**
	 * Get the sum of the sending times
	 * @return
	 */
	public long getImgSendTime() {
		return imgSendTime;
	}

	/**
	 * Returnt he last modification time of the status
	 * @return long value of last modification time since 1970 in milliseconds
	 */
	public long getLastTouched() {
		return lastTouched;
	}

	/**
	 * Get the sum of the input stream sizes
	 * @return
	 */
	public long getStreamSize() {
		return streamSize;
	}

	/**
	 * Get the sum of the file sizes processed in for this timeslice
	 * @return long value of the byte count
	 */
	public long getTotSize() {
		return totSize;
	}

	/**
	 * Change status to "old" too old too handle instances
	 */
	public void setToOld() {
		isOld = true;
	}

	/**
	 * Returns a boolean flag to mark this Instance as old.
	 * 
	 * @return true / false
	 */
	public boolean isOld() {
		return isOld;
	}

	/**
	 * Getter for the registered listeners
	 */
	public ArrayList getListener() {
		// Returns the live list, not a copy.
		return listener;
	}

	/**
	 * Cuts the string two characters after the first '.' when '.' is found
	 * @param val string containing Tag value 
	 * @return shorter String
	 */
	public static String cut(String val) {
		// "12.34567" becomes "12.34". "12.3" and strings without '.' are unchanged. A null
		// argument throws NullPointerException.
		if (val.indexOf(".") != -1) {
			val = val.substring(0, val.length() > (val.indexOf(".") + 3) ? val.indexOf(".") + 3 : val.length());
		}
		return val;
	}

	/** Date format */
	private SimpleDateFormat date = new SimpleDateFormat("dd MMM yyyy");

	/** Time format */
	private SimpleDateFormat time = new SimpleDateFormat("HH:mm");

	/**
	 * Get a string representation of the given Tag formatted as date pattern
	 * @param tag 4 byte int tag code
	 * @param dds dataset to get tag value from
	 * @return nonnull String reformatted Tag value
	 */
	public String getDate(int tag, Dataset dds) {
		// Returns "" when the tag is absent. The formatter is a per-handler SimpleDateFormat,
		// which is not thread-safe, so calls on one handler must not overlap.
		Date da = dds.getDate(tag);
		if (da == null)
			return "";
		return date.format(da);
	}

	/**
	 * Get a string representation of the given Tag formatted as time pattern
	 * @param tag 4 byte int tag code
	 * @param dds dataset to get tag value from
	 * @return nonnull String reformatted Tag value
	 */
	public String getTime(int tag, Dataset dds) {
		Date da = dds.getDate(tag);
		if (da == null)
			return "";
		return time.format(da);
	}

	/**
	 * Get the string value of the given Tag
	 * @param tag 4 byte int tag code
	 * @param dds dataset to get tag value from
	 * @return nonnull String Tag value
	 */
	public String getString(int tag, Dataset dds) {
		String val = dds.getString(tag);
		if (val == null)
			return "";
		return val;
	}

	/**
	 * Get the properties map
	 * @return map object containing entries
	 */
	public Map<String, Object> props() {
		// Returns the live, unsynchronized map.
		return props;
	}
}
