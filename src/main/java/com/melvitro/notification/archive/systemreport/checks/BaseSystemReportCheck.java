package com.melvitro.notification.archive.systemreport.checks;

import com.melvitro.dto.base.connect.DtoConnect;

/**
 * A check contributes twice: a non-null result from checkForErrorReport triggers the report, and
 * doReport supplies its HTML part.
 */
abstract public class BaseSystemReportCheck {

	/**
	 * does some check on dto
	 *
	 * this may do some checks on connection
	 * like count or others sql's
	 * those checks return a String which is
	 * returned - if this String != null
	 * the SystemReport will be send */
	abstract public String checkForErrorReport(DtoConnect dto) throws Exception;

	/**
	 * returns the info (which maybe informational
	 * or the error found in
	 * method 'checkForErrorReport' )
	 * the retuned String is simply added to the
	 * ReportHTML - typical this is a html snippet
	 * to be seen in the html-report-mail
	 */
	abstract public String doReport(DtoConnect dto) throws Exception;

}
