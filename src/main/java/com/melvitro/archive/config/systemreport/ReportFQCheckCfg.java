/*
 * Wraps one forward-queue report code map; limits are parsed on each call and filters are returned
 * as raw strings.
 */
package com.melvitro.archive.config.systemreport;

import com.lanbelor.xds.codes.mapping.CodeMap;

/**
 * A forward-queue report: code map "&lt;report&gt;_FQCheck...", keys name, warnCnt (the queue
 * length taken as 100 %; unset: no limit check), maxRetry (errors with more retries are ignored)
 * and the filters group, called, calling, dst.
 */
public class ReportFQCheckCfg {

	private final CodeMap cm;

	public ReportFQCheckCfg(CodeMap cm) {
		this.cm = cm;
	}

	public String getReportName() {
		return cm.getCIValue("name", cm.getName());
	}

	public int getWarnCnt() {
		// Integer.MAX_VALUE is the default, passed as a string and parsed back, so an unset key
		// gives the largest int.
		return Integer.parseInt(cm.getCIValue("warnCnt", "" + Integer.MAX_VALUE).trim());
	}

	public int getFqMaxRetry() {
		// Same default as warnCnt, so unset means no retry count is above the limit.
		return Integer.parseInt(cm.getCIValue("maxRetry", "" + Integer.MAX_VALUE).trim());
	}

	public String getGr() {
		// Each filter is null when unset.
		return cm.getCIValue("group", null);
	}

	public String getCalled() {
		return cm.getCIValue("called", null);
	}

	public String getCalling() {
		return cm.getCIValue("calling", null);
	}

	public String getDst() {
		return cm.getCIValue("dst", null);
	}
}
