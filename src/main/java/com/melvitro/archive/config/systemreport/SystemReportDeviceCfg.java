package com.melvitro.archive.config.systemreport;

import com.lanbelor.xds.codes.mapping.ArchiveCodeMapper;
import com.lanbelor.xds.codes.mapping.CodeMap;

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
 * </ul>
 */
public class SystemReportDeviceCfg {

	private static Logger logger = Logger.getLogger(SystemReportDeviceCfg.class);

	private static SystemReportDeviceCfg instance = new SystemReportDeviceCfg();

	public static SystemReportDeviceCfg getInstance() {
		return instance;
	}

	private String value(String key, String defaultValue) {
		try {
			CodeMap cm = ArchiveCodeMapper.getCodeMapper().getCodeMap("SystemReportDeviceCfg");
			return cm != null ? cm.getCIValue(key, defaultValue).trim() : defaultValue;
		} catch (Exception e) {
			logger.error("SystemReportDeviceCfg: can not read '" + key + "', use " + defaultValue, e);
			return defaultValue;
		}
	}

	public int getCmdlogL() {
		return Integer.parseInt(value("cmdlogL", "0"));
	}

	public boolean isLoadAvgWithSo() {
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
}
