package com.melvitro.notification.archive.systemreport.checks;

import com.melvitro.archive.config.systemreport.ReportCntCheckCfg;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.db.DBConnect;

import java.sql.ResultSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ReportCntChecks {


	/**
	 * executes the configured count sql and adds a CntReportInfo element
	 * to nodeParent
	 *
	 * a limitCheck is only executed if a limit is configured (limitCnt > 0)
	 * and only writes to XML if count >= limitCnt;
	 * a plain cntReport (no limitCheck) always writes to XML
	 *
	 * limitCheck - boolean to set if limitCheck or cntReport
	 */
	public boolean writeToXml(Document doc, Element nodeParent, boolean limitCheck, ReportCntCheckCfg cfg, ArchiveLogMessage log) throws Exception {

		// A limit below 1 means none is configured, so a limit check skips the query and returns
		// false.
		if(limitCheck && cfg.getLimitCnt() < 1){
			log.addInfo("ReportCntChecks do not execute countSQL :" + cfg.getCntReportName() + " - it is a limitCheck but no LIMIT is configured");
			return false;
		}

		// Start time in milliseconds. It is used for the duration log and written as the time
		// attribute.
		long start = System.currentTimeMillis();

		int cnt = 0;
		DBConnect dbCon = new DBConnect(cfg.getDsCfg());
		try {
			log.addInfo("ReportCntChecks execute cntSql : " + cfg.getCntSql() + ", with DS:" + cfg.getDsCfg().getDatasource());
			ResultSet result = dbCon.executeSearch(dbCon.createStatment(cfg.getCntSql(), true));
			// The count SQL must return at least one row with a numeric first column.
			result.next();
			cnt = result.getInt(1);
			log.addInfo("ReportCntChecks count >>" + cnt + "<< for SQL report :" + cfg.getCntReportName() + " - done in :" + (System.currentTimeMillis() - start));

			if(limitCheck == true && cnt < cfg.getLimitCnt())
				return false;

			Element elemCntReport = doc.createElement("CntReportInfo");
			// limitReached is "2" once the count reaches the limit and "0" otherwise, e.g. limit
			// 10 with cnt 10 gives "2". It is omitted when the limit is 0.
			if(cfg.getLimitCnt() != 0)
				elemCntReport.setAttribute("limitReached", cnt >= cfg.getLimitCnt() ? "2" : "0");
			elemCntReport.setAttribute("cnt", "" + cnt);
			elemCntReport.setAttribute("time", "" + start);
			elemCntReport.setAttribute("name", "" + cfg.getCntReportName());
			nodeParent.appendChild(elemCntReport);
		} finally {
			// The connection is closed on every path, including the early return below the limit
			// and query failures.
			dbCon.CloseConnection();
		}

		return true;
	}


}
