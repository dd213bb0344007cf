/*
 * Wraps one system-report code map: plain getters read its settings on each call, and the four
 * check getters look up the code maps named by the report name, an underscore and the check kind,
 * wrapping each in its settings class. Every check getter runs a fresh lookup through maps().
 */
package com.melvitro.archive.config.systemreport;

import com.lanbelor.xds.codes.mapping.ArchiveCodeMapper;
import com.lanbelor.xds.codes.mapping.CodeMap;
import com.lanbelor.xds.codes.mapping.CodeMapper;
import com.melvitro.archive.config.spacekeeper.SpaceKeeperSettings;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One system report: code map "&lt;name&gt;_SystemReport", keys runningHosts (comma separated,
 * "host" or "host=instance"; empty: every host), reportTxtEmails (the targets, comma separated:
 * mail addresses, "(db[:node])", "(fq:host^route)", "(fs:dir)"), systemReportCheckTime and
 * reportLimitCheckTime (minutes between reports and limit checks, 0: none), doSysMonitorReport.
 * Its checks are the code maps "&lt;name&gt;_CntReport...", "&lt;name&gt;_LogCheck...",
 * "&lt;name&gt;_FQCheck..." and "&lt;name&gt;_FSCheck...".
 */
public class SystemReportCfg {

	private final CodeMap cm;
	private final String name;

	public SystemReportCfg(CodeMap cm) {
		this.cm = cm;
		// Requires the map name to end with _SystemReport; its last 13 characters are cut without
		// checking, e.g. Daily_SystemReport gives Daily.
		this.name = cm.getName().substring(0, cm.getName().length() - "_SystemReport".length());
	}

	public String getSystemReportName() {
		return name;
	}

	public String getRunningHosts() {
		return cm.getCIValue("runningHosts", null);
	}

	public String[] getReportTxtEmails() {
		String s = cm.getCIValue("reportTxtEmails", null);
		// Trims the whole value, then splits on commas with any surrounding whitespace, e.g. " a ,
		// (db) " gives [a, (db)]; null when unset.
		return s == null ? null : s.trim().split("\\s*,\\s*");
	}

	public int getSystemReportCheckTime() {
		// Trimmed and parsed; unset gives 0.
		return Integer.parseInt(cm.getCIValue("systemReportCheckTime", "0").trim());
	}

	public int getReportLimitCheckTime() {
		return Integer.parseInt(cm.getCIValue("reportLimitCheckTime", "0").trim());
	}

	public boolean isDoSysMonitorReport() {
		return cm.getCIValueBool("doSysMonitorReport", false);
	}

	private ArrayList<CodeMap> maps(String kind) throws Exception {
		// Pattern.quote makes dots and other regex characters in the report name literal, and ".*"
		// allows any suffix, e.g. Daily_CntReport1 and Daily_CntReportB both match.
		CodeMapper mapper = ArchiveCodeMapper.getCodeMapper().getFilteredCodeMaps(new String[] { java.util.regex.Pattern.quote(name + "_" + kind) + ".*" });
		ArrayList<CodeMap> list = new ArrayList<CodeMap>();
		// Maps are added in the order the filtered mapper's key iterator gives them.
		for (Iterator<String> it = mapper.getKeySetIterator(); it.hasNext();)
			list.add(mapper.getCodeMap(it.next()));
		return list;
	}

	public ReportCntCheckCfg[] getCntReports() throws Exception {
		ArrayList<ReportCntCheckCfg> list = new ArrayList<ReportCntCheckCfg>();
		for (CodeMap m : maps("CntReport"))
			list.add(new ReportCntCheckCfg(m));
		// No matching map gives an empty array, not null.
		return list.toArray(new ReportCntCheckCfg[list.size()]);
	}

	public ReportLogCheckCfg[] getReportLogCheckCfgs() throws Exception {
		ArrayList<ReportLogCheckCfg> list = new ArrayList<ReportLogCheckCfg>();
		for (CodeMap m : maps("LogCheck"))
			list.add(new ReportLogCheckCfg(m));
		return list.toArray(new ReportLogCheckCfg[list.size()]);
	}

	public ReportFQCheckCfg[] getReportFQCheckCfgs() throws Exception {
		ArrayList<ReportFQCheckCfg> list = new ArrayList<ReportFQCheckCfg>();
		for (CodeMap m : maps("FQCheck"))
			list.add(new ReportFQCheckCfg(m));
		return list.toArray(new ReportFQCheckCfg[list.size()]);
	}

	public SpaceKeeperSettings[] getSpaceKeeperSettings() throws Exception {
		ArrayList<SpaceKeeperSettings> list = new ArrayList<SpaceKeeperSettings>();
		for (CodeMap m : maps("FSCheck"))
			list.add(new SpaceKeeperSettings(m));
		return list.toArray(new SpaceKeeperSettings[list.size()]);
	}
}
