/*
 * Wraps one report-daemon node code map, reading its URL, flags and timeout on each call.
 */
package com.melvitro.archive.config.systemreport;

import com.lanbelor.xds.codes.mapping.CodeMap;

/**
 * A node whose system reports the report daemon collects: code map "...\_SysReportDaemonChild",
 * keys name, nodePort (its URL, e.g. http://node1:8080), active (true), creaNodeFilter,
 * serverGroup, timoutSec (1; the daemon takes it as minutes for its connect timeout).
 */
public class SysReportDaemonChild {

	private final CodeMap cm;

	public SysReportDaemonChild(CodeMap cm) {
		this.cm = cm;
	}

	public String getName() {
		return cm.getCIValue("name", cm.getName());
	}

	public String getNodePort() {
		return cm.getCIValue("nodePort", null);
	}

	public boolean isActive() {
		// Defaults to true, so a node without "active" is collected.
		return cm.getCIValueBool("active", true);
	}

	public String getCreaNodeFilter() {
		return cm.getCIValue("creaNodeFilter", null);
	}

	public String getServerGroup() {
		return cm.getCIValue("serverGroup", null);
	}

	public int getTimoutSec() {
		// Trimmed and parsed; unset gives 1, and a non-numeric value throws NumberFormatException.
		return Integer.parseInt(cm.getCIValue("timoutSec", "1").trim());
	}
}
