/*
 * Wraps one log-report code map; each getter reads one filter string on every call.
 */
package com.melvitro.archive.config.systemreport;

import com.lanbelor.xds.codes.mapping.CodeMap;

/**
 * A log report over the log events: code map "&lt;report&gt;_LogCheck...", keys name and the
 * filters device, action, level, sub (a LIKE pattern of the message) and host.
 */
public class ReportLogCheckCfg {

	private final CodeMap cm;

	public ReportLogCheckCfg(CodeMap cm) {
		this.cm = cm;
	}

	public String getLogReportName() {
		// Falls back to the code map's own name when "name" is unset.
		return cm.getCIValue("name", cm.getName());
	}

	public String getDevice() {
		// The filters are null when unset.
		return cm.getCIValue("device", null);
	}

	public String getLogAction() {
		return cm.getCIValue("action", null);
	}

	public String getLogLevel() {
		return cm.getCIValue("level", null);
	}

	public String getLogSub() {
		return cm.getCIValue("sub", null);
	}

	public String getHostname() {
		return cm.getCIValue("host", null);
	}
}
