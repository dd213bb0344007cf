/*
 * Wraps one count-report code map, reading name, SQL, limit and data source settings on each call.
 */
package com.melvitro.archive.config.systemreport;

import com.lanbelor.xds.codes.mapping.CodeMap;
import com.melvitro.cfg.db.DataSourceCfg;

/**
 * A count report: a SQL whose first column of the first row is the count, and the count at which
 * the limit is reached (0: none). Code map "&lt;report&gt;_CntReport...", keys name, sql, limit,
 * datasource (JDBC URL, else the archive database), user, password.
 */
public class ReportCntCheckCfg {

	private final CodeMap cm;

	public ReportCntCheckCfg(CodeMap cm) {
		this.cm = cm;
	}

	public String getCntReportName() {
		return cm.getCIValue("name", cm.getName());
	}

	public String getCntSql() throws Exception {
		// Unlike the other getters this uses getNotNull and is declared to throw.
		return cm.getNotNull("sql");
	}

	public int getLimitCnt() {
		// Trimmed before parsing, e.g. " 500 " gives 500; unset gives 0.
		return Integer.parseInt(cm.getCIValue("limit", "0").trim());
	}

	public DataSourceCfg getDsCfg() {
		String ds = cm.getCIValue("datasource", null);
		// Only "datasource" decides: without it the archive's DataSourceCfg is returned and user
		// and password are not read.
		return ds == null ? DataSourceCfg.archive() : new DataSourceCfg(ds, cm.getCIValue("user", null), cm.getCIValue("password", null));
	}
}
