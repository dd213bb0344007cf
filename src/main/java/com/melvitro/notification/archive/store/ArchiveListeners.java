package com.melvitro.notification.archive.store;

import com.melvitro.data.DBFlusherListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registry of the listeners on DICOM store events and DB flush events
 */
public class ArchiveListeners {

	/** Stores holding Listeners on Dicom Store Events */
	private static final HashMap storeListeners = new HashMap();

	/**
	 * Holds DBFlusherListener instances, with no duplicates by equals.
	 */
	private static final ArrayList dbFlushListeners = new ArrayList();

	/**
	 * Gets the registered DB flush listeners
	 * 
	 * @return list of DBFlusherListener
	 */
	public static ArrayList getDbFlushListeners() {
		// Returns the live list, not a copy. Additions lock on this same list.
		return dbFlushListeners;
	}

	/**
	 * Gets the Listener for a DICOM Store Event
	 * 
	 * @param aet
	 *            the Applicationentity to which the Listener is registered
	 * @return StoreListener
	 */
	public static StoreListener getStoreListenerForAet(String aet) {
		// Read without locking. Returns null when nothing is registered for the aet.
		return (StoreListener) storeListeners.get(aet);
	}

	/**
	 * Sets the Listener for a DICOM Store Event. Needs to Register Listener for
	 * every Application Entity. An already registered Listener is kept.
	 * 
	 * @param listener
	 *            StoreScu to send received DICOM Objects with DICOM Store
	 * @param aet
	 *            the Applicationentity to which the Listener is registered
	 */
	public static void setStoreListenerForAet(StoreListener listener, String aet) {
		synchronized (storeListeners) {
			// The first registration for an aet wins. Later calls for the same aet are ignored,
			// not replaced.
			if (!storeListeners.containsKey(aet)) {
				storeListeners.put(aet, listener);
			}
		}
	}

	/**
	 * Adds a DB flush listener unless it is already registered
	 * 
	 * @param listener
	 */
	public static void adddbFlushListener(DBFlusherListener listener) {
		synchronized (dbFlushListeners) {
			if (!dbFlushListeners.contains(listener)) {
				dbFlushListeners.add(listener);
			}
		}
	}
}
