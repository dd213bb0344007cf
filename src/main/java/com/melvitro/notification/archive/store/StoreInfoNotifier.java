package com.melvitro.notification.archive.store;

import com.melvitro.archive.log.ArchiveLogMessage;

import java.util.Hashtable;
import java.util.Iterator;

import org.dcm4che.data.Dataset;

/**
 * InfoLog Utility for the Notifier implementation
 * 
 * @description Collect the received Dicom Instances for the Notifier and module
 *              overhead log features
 */
public class StoreInfoNotifier {

	/** Static InfoNotifier Instance for all registers */
	private static StoreInfoNotifier storeMailNotifier = new StoreInfoNotifier();

	/** HashTable holding the StoreInfoHandlers by id */
	private static Hashtable ht = new Hashtable();

	/**
	 * @return The Notifier Instance
	 */
	public static StoreInfoNotifier getInstance() {
		// Created eagerly. The handler table is static, so every caller shares it.
		return storeMailNotifier;
	}

	/**
	 * @param id
	 *            identifier of the StoreInfoHandler
	 * @return true when a StoreInfoHandler is registered for the identifier
	 */
	public boolean storeInfoHandlerExists(String id) {
		// Keys are the handler ids passed to getStoreInfoHandler.
		return ht.containsKey(id);
	}

	/**
	 * Delete a StoreInfoHandler out of the HashTable
	 * 
	 * @param id
	 *            identifier of a StoreInfoHandler in this StoreInfoNotifier
	 */
	public void removeStoreInfoHandler(String id) {
		// Does nothing when the id is absent.
		ht.remove(id);
	}

	/**
	 * Returns the pInfoHandler with id as Identifier
	 * 
	 * @param id
	 *            String Unique identifier referred to a StoreInfoHandler Object
	 * @return StoreInfoHandler Object related to the given id
	 */
	public StoreInfoHandler getNullableStoreInfoHandler(String id) {
		// Null when no handler was created for the id or it has already notified, because
		// notifyNotifier removes it.
		return (StoreInfoHandler) ht.get(id);
	}

	/**
	 * Get ... OR create a new instance of InfoHandler. An existing one is
	 * marked as old.
	 * 
	 * @param notUniqueLogId
	 * @param id
	 *            String Unique identifier referred to a StoreInfoHandler Object
	 * @param ds
	 *            Dataset containing Tags of this Dicom Object
	 * @param checkTimeMs
	 *            int milliseconds to reschecule this InfoHandler Thread
	 * @return registered StoreInfoHandler
	 */
	public StoreInfoHandler getStoreInfoHandler(String notUniqueLogId, String id, Dataset ds, int checkTimeMs) {
		// An existing handler is returned after being flagged old, and ds and checkTimeMs are
		// ignored then.
		StoreInfoHandler handler = (StoreInfoHandler) ht.get(id);
		if (handler == null) {
			handler = new StoreInfoHandler(ds, checkTimeMs, id, notUniqueLogId);
			ht.put(id, handler);
		} else {
			handler.setToOld();
		}
		return handler;
	}

	/**
	 * fires all the registered InfoHandlers
	 */
	public void sendAllHandlers(ArchiveLogMessage log) {
		log.addInfo("StoreInfoNotifier sendAllHandlers ..");
		// Iterates over a clone because notifyNow removes entries from ht. Iterating the live key
		// set would throw ConcurrentModificationException.
		Iterator it = ((Hashtable) ht.clone()).keySet().iterator();
		while (it.hasNext()) {
			try {
				((StoreInfoHandler) ht.get(it.next().toString())).notifyNow();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
