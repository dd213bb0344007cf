/*
 * Reads the archive's system-report settings from one code map and turns the text entries into
 * typed values. Every getter goes through value(), which returns the trimmed entry or its default,
 * and falls back to the default with a log line when the code mapper throws. The numeric and
 * boolean getters then parse that text. maps() gathers all code maps whose names match a pattern
 * and feeds getAllSysReports and getListReportDaemonChilds. The reload-node list is the only value
 * kept between calls: getSysReportReloadNodes loads it once, and setSysReportReloadNodes replaces
 * it under the same lock.
 */
package com.melvitro.archive.config.systemreport;

import com.lanbelor.xds.codes.mapping.ArchiveCodeMapper;
import com.lanbelor.xds.codes.mapping.CodeMap;
import com.lanbelor.xds.codes.mapping.CodeMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * The system-report settings of the archive device: the code map "SystemReportDeviceCfg" in the
 * archive's code-map folder (setting 'ArchiveConfig'). Each getter reads the map again, so a
 * changed file applies at the next call; a missing map or key gives the default.
 * <ul>
 * <li>cmdlogL (0): how much the system monitor logs, 0 none to 3 every bucket</li>
 * <li>loadAvgWithSo (false): load average from DiskInfo instead of the uptime command</li>
 * <li>memErrorPercentage (90), memWarnPercentage (80): heap use in percent of max</li>
 * <li>loadErrorLimit (10), loadWarnLimit (5): load average of the last minute</li>
 * <li>runMemMonitor, runLoadAvgMonitor (false): what the system monitor samples</li>
 * <li>fqUrl: the archive's web address (forward-queue notify, reload, version)</li>
 * <li>localServerGroup: the server group of the reports made here</li>
 * <li>sleepSec (0: off): seconds between two runs of the report daemon, which collects the
 * reports of the nodes in the code maps "..._SysReportDaemonChild"; sysReportDaemonRunningHosts:
 * where it runs (as runningHosts of a report)</li>
 * <li>sysReportCleanDayCnt (0: never): days a stored report is kept</li>
 * <li>sysReportReloadNodes: the node URLs told to reload their configuration, comma separated</li>
 * <li>sysReportTmpSaveDir (SysReport/tmp): the cache of report PDFs</li>
 * </ul>
 * The reports are the code maps "&lt;name&gt;_SystemReport" (SystemReportCfg).
 */
public class SystemReportDeviceCfg {

	private static Logger logger = Logger.getLogger(SystemReportDeviceCfg.class);

	/**
	 * Created eagerly when the class loads; its only state is the reload-node cache, so every
	 * caller shares that one list.
	 */
	private static SystemReportDeviceCfg instance = new SystemReportDeviceCfg();

	public static SystemReportDeviceCfg getInstance() {
		return instance;
	}

	private String[] sysReportReloadNodes;

	/**
	 * Looks the key up in the code map named SystemReportDeviceCfg with getCIValue, passing the
	 * default along. A found value is trimmed, so " 90 " parses as 90. Null comes back only when
	 * getCIValue yields null, for example for fqUrl, whose default is null.
	 */
	private String value(String key, String defaultValue) {
		try {
			CodeMap cm = ArchiveCodeMapper.getCodeMapper().getCodeMap("SystemReportDeviceCfg");
			String v = cm != null ? cm.getCIValue(key, defaultValue) : defaultValue;
			return v != null ? v.trim() : null;
		} catch (Exception e) {
			logger.error("SystemReportDeviceCfg: can not read '" + key + "', use " + defaultValue, e);
			return defaultValue;
		}
	}

	public int getCmdlogL() {
		// A non-numeric entry makes Integer.parseInt throw NumberFormatException to the caller;
		// value() only guards against failures of the mapper.
		return Integer.parseInt(value("cmdlogL", "0"));
	}

	public boolean isLoadAvgWithSo() {
		// Boolean.parseBoolean accepts only "true", ignoring case, so an entry such as "yes" reads
		// as false.
		return Boolean.parseBoolean(value("loadAvgWithSo", "false"));
	}

	public int getMemErrorPercentage() {
		return Integer.parseInt(value("memErrorPercentage", "90"));
	}

	public int getMemWarnPercentage() {
		return Integer.parseInt(value("memWarnPercentage", "80"));
	}

	public double getLoadErrorLimit() {
		return Double.parseDouble(value("loadErrorLimit", "10"));
	}

	public double getLoadWarnLimit() {
		return Double.parseDouble(value("loadWarnLimit", "5"));
	}

	public boolean isRunMemMonitor() {
		return Boolean.parseBoolean(value("runMemMonitor", "false"));
	}

	public boolean isRunLoadAvgMonitor() {
		return Boolean.parseBoolean(value("runLoadAvgMonitor", "false"));
	}

	public String getFqUrl() {
		return value("fqUrl", null);
	}

	public String getLocalServerGroup() {
		return value("localServerGroup", null);
	}

	public int getSleepSec() {
		return Integer.parseInt(value("sleepSec", "0"));
	}

	public int getSysReportCleanDayCnt() {
		return Integer.parseInt(value("sysReportCleanDayCnt", "0"));
	}

	public String getSysReportDaemonRunningHosts() {
		return value("sysReportDaemonRunningHosts", null);
	}

	public File getSysReportTmpSaveDir() {
		File dir = new File(value("sysReportTmpSaveDir", "SysReport" + File.separator + "tmp"));
		// Creates the directory and its parents on each call when absent; a relative setting
		// resolves against the process's working directory.
		dir.mkdirs();
		return dir;
	}

	public String[] loadSysReportReloadNodesFromCfg() {
		String nodes = value("sysReportReloadNodes", "");
		// Splits on commas together with the blanks around them, so "a , b" gives ["a","b"]. An
		// empty setting gives an empty array rather than split's single empty string.
		return nodes.length() == 0 ? new String[0] : nodes.split("\\s*,\\s*");
	}

	/** the nodes last loaded (loaded now when never before) */
	public synchronized String[] getSysReportReloadNodes() {
		// The list loads lazily under the object's lock. After that, edits to the code map are not
		// seen until setSysReportReloadNodes replaces the array, and every caller receives the
		// same array instance.
		if (sysReportReloadNodes == null)
			sysReportReloadNodes = loadSysReportReloadNodesFromCfg();
		return sysReportReloadNodes;
	}

	/**
	 * Setting null makes the next getSysReportReloadNodes load the list from the configuration
	 * again.
	 */
	public synchronized void setSysReportReloadNodes(String[] nodes) {
		sysReportReloadNodes = nodes;
	}

	/**
	 * Collects every code map whose name matches regEx through getFilteredCodeMaps. On an
	 * exception it logs and returns the maps gathered so far, which may be none.
	 */
	private ArrayList<CodeMap> maps(String regEx) {
		ArrayList<CodeMap> list = new ArrayList<CodeMap>();
		try {
			CodeMapper mapper = ArchiveCodeMapper.getCodeMapper().getFilteredCodeMaps(new String[] { regEx });
			for (Iterator<String> it = mapper.getKeySetIterator(); it.hasNext();)
				list.add(mapper.getCodeMap(it.next()));
		} catch (Exception e) {
			logger.error("SystemReportDeviceCfg: can not read the code maps " + regEx, e);
		}
		return list;
	}

	/** the configured reports by name */
	public HashMap<String, SystemReportCfg> getAllSysReports() {
		HashMap<String, SystemReportCfg> reports = new HashMap<String, SystemReportCfg>();
		for (CodeMap cm : maps(".+_SystemReport")) {
			SystemReportCfg cfg = new SystemReportCfg(cm);
			// When two maps carry the same report name, the later one replaces the earlier in the
			// result.
			reports.put(cfg.getSystemReportName(), cfg);
		}
		return reports;
	}

	public ArrayList<SysReportDaemonChild> getListReportDaemonChilds() {
		ArrayList<SysReportDaemonChild> list = new ArrayList<SysReportDaemonChild>();
		for (CodeMap cm : maps(".+_SysReportDaemonChild"))
			list.add(new SysReportDaemonChild(cm));
		return list;
	}
}
