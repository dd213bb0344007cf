/*
 * Reads forward-queue settings for a group from code maps on every call, with no caching. A
 * changed code map therefore applies on the next read. The group's own map FQ_<group> replaces the
 * default map as a whole: FQ_DEFAULT_CFG is consulted only when the group map is absent.
 */
package com.melvitro.forward.main;

import com.lanbelor.xds.codes.mapping.ArchiveCodeMapper;
import com.lanbelor.xds.codes.mapping.CodeMap;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * The forward queue's settings per group: the code map "FQ_&lt;group&gt;" in the archive's code-map
 * folder, else "FQ_DEFAULT_CFG"; keys threadCount (1), useNotifier (false) and notifierEndpoint
 * (the URL the order states are PUT to). htGroupCnt counts the live ForwardGroupHandles per group.
 */
public class ForwardManag {

	/**
	 * Static and shared by all users. Hashtable synchronizes each single call, but not a get
	 * followed by a put.
	 */
	public static Hashtable htGroupCnt = new Hashtable();

	private static Logger sysLog = Logger.getLogger("spirit.forward.ForwardManag");

	private static ForwardManag instance = new ForwardManag();

	public static ForwardManag getInstance() {
		return instance;
	}

	public static Logger getSysLog() {
		return sysLog;
	}

	/**
	 * Any exception from the code mapper is logged and replaced by the default, so callers never
	 * see a lookup failure from here.
	 */
	private String value(String group, String key, String defaultValue) {
		try {
			CodeMap cm = ArchiveCodeMapper.getCodeMapper().getCodeMap("FQ_" + group);
			if (cm == null)
				cm = ArchiveCodeMapper.getCodeMapper().getCodeMap("FQ_DEFAULT_CFG");
			return cm != null ? cm.getCIValue(key, defaultValue) : defaultValue;
		} catch (Exception e) {
			sysLog.error("ForwardManag: can not read '" + key + "' of group " + group, e);
			return defaultValue;
		}
	}

	public boolean useNotifier(String group) {
		// Boolean.parseBoolean counts only "true", in any case; values such as "yes" or "1" give
		// false.
		return Boolean.parseBoolean(value(group, "useNotifier", "false").trim());
	}

	public String getNotifierEndpoint(String group) {
		// The default is null, so callers get null when no endpoint is configured.
		return value(group, "notifierEndpoint", null);
	}

	public int groupThreadCount(String group) {
		// A non-numeric value such as "two" makes parseInt throw NumberFormatException. Unlike
		// lookup failures, this is not caught here.
		return Integer.parseInt(value(group, "threadCount", "1").trim());
	}
}
