/*
 * Serializes reads per series directory. A static map gives each absolute series path one lock
 * object, and syncForRead resolves the instance file and runs the reader under that lock.
 */
package com.melvitro.util.flreadwrite;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * The instance files of the series directories of the file locations. An instance is stored under
 * its SOP instance UID; while the file location cache has not yet flushed it, it carries the
 * extension .flush.
 */
public class FLCacheInstanceWriter {

	public static final String FLUSH_EXT = ".flush";

	/**
	 * Entries are added for each distinct path and never removed.
	 */
	private static final Map<String, Object> seriesLocks = new HashMap<String, Object>();

	/**
	 * Synchronized on the class so that two threads asking for a new path get the same lock.
	 * Keying by absolute path makes relative and absolute forms of one directory share it.
	 */
	private static synchronized Object seriesLock(File seriesPath) {
		String key = seriesPath.getAbsolutePath();
		Object lock = seriesLocks.get(key);
		if (lock == null) {
			lock = new Object();
			seriesLocks.put(key, lock);
		}
		return lock;
	}

	/**
	 * Hands the instance's file, flushed or not, to the reader and returns what it read; one read
	 * of a series at a time.
	 */
	public static Object syncForRead(FLCacheInstanceReader reader, File seriesPath, String instUid, String fileLocationHolderId) throws Exception {
		synchronized (seriesLock(seriesPath)) {
			File f = new File(seriesPath, instUid);
			// The flushed name wins when both files exist; the .flush name is tried only when it
			// is missing.
			if (!f.exists())
				f = new File(seriesPath, instUid + FLUSH_EXT);
			if (!f.exists())
				throw new FileNotFoundException("instance " + instUid + " not found in " + seriesPath + " (file location " + fileLocationHolderId + ")");
			return reader.read(f);
		}
	}
}
