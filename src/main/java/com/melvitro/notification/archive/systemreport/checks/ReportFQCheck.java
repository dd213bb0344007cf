/*
 * Checks and reports entries of a forward queue selected by the configured group, called, calling
 * and destination values. checkForErrorReport counts matching entries through the DtoConnect and
 * returns the rendered report when the count exceeds warnCnt or when a FAILED-status count is
 * nonzero. getReport fetches the entries, groups them into FQInfo buckets keyed by buildId, and
 * fills the FQHeader/FQEntry HTML templates loaded through SystemReportManag.
 */
package com.melvitro.notification.archive.systemreport.checks;

import com.melvitro.archive.config.systemreport.ReportFQCheckCfg;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.dto.base.connect.DtoSqlFetcher;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterElement;
import com.melvitro.dto.filter.FilterGroup;
import com.melvitro.dto.filter.FilterValue;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.forward.ForwardDtoHandle;
import com.melvitro.notification.archive.systemreport.SystemReportManag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ReportFQCheck extends BaseSystemReportCheck {


	private ReportFQCheckCfg cfg = null;

	private SystemReportManag systemReportManag;
	private ArchiveLogMessage log;

	public ReportFQCheck(ReportFQCheckCfg cfg, SystemReportManag systemReportManag, ArchiveLogMessage log){
		this.cfg = cfg;
		this.log = log;
		this.systemReportManag = systemReportManag;
	}

	/**
	 * A warnCnt of Integer.MAX_VALUE switches the check off, so no report is produced.
	 */
	@Override
	public String checkForErrorReport(DtoConnect connect) throws Exception{

		if(cfg.getWarnCnt() == Integer.MAX_VALUE)
			return null;

		ForwardDtoHandle handle = new ForwardDtoHandle();
		Filter f = new Filter();
		FilterElement fm = f.createFetchResultAndRelation(handle);
		FilterGroup fg = null;

		//add filter
		addFilter(fm, fg);
		//count the found stuff
		int cnt = connect.count(f, handle);

		//if cnt reached send - no other checks need to be done
		if(cnt > cfg.getWarnCnt())
			return getReport(connect).toString();

		//check for failed
		addFilterValue("FAILED", ForwardDto.ORDER_STATUS, fg, fm);
		// The same filter f gets an ORDER_STATUS = "FAILED" value added before this second count.
		cnt = connect.count(f, handle);

		//check failed count -> if > 0 just report it -> returned string != null
		if(cnt > 0)
			return getReport(connect).toString();

		// Null means there is no reason to send a report for this queue.
		return null;
	}


	/**
	 * Only non-empty configured values add a condition, so with nothing configured the fetch has
	 * no extra constraint.
	 */
	private void addFilter(FilterElement fm, FilterGroup fg){

		//add checks for forwardGr
		if(cfg.getGr() != null && cfg.getGr().length() > 0){
			addFilterValue(cfg.getGr(), ForwardDto.FORWARD_GROUP, fg, fm);
		}

		//add checks for called
		if(cfg.getCalled() != null && cfg.getCalled().length() > 0){
			addFilterValue(cfg.getCalled(), ForwardDto.CALLED, fg, fm);
		}

		//add checks for calling
		if(cfg.getCalling() != null && cfg.getCalling().length() > 0){
			addFilterValue(cfg.getCalling(), ForwardDto.CALLING, fg, fm);
		}

		//add checks for dst
		if(cfg.getDst() != null && cfg.getDst().length() > 0){
			addFilterValue(cfg.getDst(), ForwardDto.DESTINATION, fg, fm);
		}
	}

	public String doReport(final DtoConnect connect) throws Exception {
		return getReport(connect);
	}

	/**
	 * Returns the complete HTML: the header with summary numbers and every grouped entry
	 * substituted in.
	 */
	public String getReport(final DtoConnect connect) throws Exception {

		ForwardDtoHandle handle = new ForwardDtoHandle();
		Filter f = new Filter();
		FilterElement fm = f.createFetchResultAndRelation(handle);
		// Requests the columns that buildId and FQInfo.addDto read.
		handle.addToTmpReturnFields(ForwardDto.ORDER_STATUS);
		handle.addToTmpReturnFields(ForwardDto.FORWARD_TYPE);
		handle.addToTmpReturnFields(ForwardDto.FORWARD_GROUP);
		handle.addToTmpReturnFields(ForwardDto.LAST_ERR);
		handle.addToTmpReturnFields(ForwardDto.RETRY);
		handle.addToTmpReturnFields(ForwardDto.INST_CNT);

		FilterGroup fg = null;
		//add filter
		addFilter(fm, fg);

		//load list of queue entries
		ArrayList list = new DtoSqlFetcher(connect, f).all();

		String htmlHeader = systemReportManag.getHtml("html/FQHeader.html", log).toString();
		// The share of warnCnt in use is cut to at most two decimals. For example, 37 entries with
		// warnCnt 30 gives 123.33333 and prints "123.33", and 30 entries with warnCnt 50 gives
		// "60.0".
		double p = (list.size()*100.0)/ cfg.getWarnCnt();
		String val = p + "";
		if(val.indexOf(".") != -1)
			val = val.substring(0, val.length() > val.indexOf(".") + 3 ? val.indexOf(".") + 3 : val.length());

		// replaceAll reads its first argument as a regex. The placeholder names contain no special
		// characters.
		htmlHeader = htmlHeader.replaceAll("xx_FQ_xx", " " + cfg.getReportName() + ",  warnCnt = " + cfg.getWarnCnt() + ", actCnt = " + list.size() + ", " + val + " % used");

		HashMap<String, FQInfo> mapCont = new HashMap<String, FQInfo>();

		for(int i = 0; i < list.size(); i++){
			ForwardDto dto = (ForwardDto)list.get(i);

			String id = buildId(dto);

			FQInfo info = mapCont.get(id);

			if(info == null){

				info = new FQInfo();
				mapCont.put(id, info);
			}

			info.addDto(dto);
		}

		// quoteReplacement makes any '$' or '\' in the generated HTML literal instead of group
		// references.
		htmlHeader = htmlHeader.replaceAll("xx_FQEntry_xx", java.util.regex.Matcher.quoteReplacement(buildPlainTxt(mapCont)));
		return htmlHeader;
	}

	private String buildId(ForwardDto dto){

		// Entries that share group, type and status, and either both have or both lack an error,
		// fall into one bucket, for example "G1 / T / FAILED / error occured : true".
		return dto.getForwardGroup() + " / " + dto.getForwardType() + " / " + dto.getOrderStatus() + " / error occured : " + (dto.getLastErr() != null);
	}

	private String buildPlainTxt(HashMap<String, FQInfo> mapCont) throws Exception {

		// A fresh copy of the entry template is filled for each bucket. Order follows HashMap
		// iteration, so it is unspecified.
		String html = systemReportManag.getHtml("html/FQEntry.html", log).toString();
		final StringBuffer sb = new StringBuffer(html);

		Iterator it = mapCont.keySet().iterator();
		StringBuffer buffer = new StringBuffer();

		while(it.hasNext()){

			String htmlEntry = sb.toString();
			String id = "" + it.next();

			FQInfo fqInfo = mapCont.get(id);

			htmlEntry = htmlEntry.replaceAll("xx_id_xx", id);
			htmlEntry = htmlEntry.replaceAll("xx_info_xx", "order cnt = " + fqInfo.listDto.size() + ", error cnt = " + fqInfo.errorCnt + ", instance cnt = " + fqInfo.InstCnt);

			if(fqInfo.errorSB.length() > 0)
				htmlEntry = htmlEntry.replaceAll("xx_error_xx", java.util.regex.Matcher.quoteReplacement(fqInfo.errorSB.toString()));
			else
				htmlEntry = htmlEntry.replaceAll("xx_error_xx", "");

			buffer.append(htmlEntry);
		}

		if(mapCont.size() > 0)
			return buffer.toString();

		return "";
	}

	/**
	 * Adds an equality FilterValue under an AND group on fm. Empty or null values are ignored.
	 */
	private void addFilterValue(String val, int tag, FilterGroup fg, FilterElement fm){

		if(val != null && val.length() > 0){

			if(fg == null)
				fg = fm.createANDFilterGroup(new FilterValue(tag, "=", val));
			else
				fg.setANDValue(new FilterValue(tag, "=", val));
		}
	}

	/**
	 * Totals for one bucket: summed instance counts, the number of entries with a last error, and
	 * one <P> line per error that shows retries and the message.
	 */
	class FQInfo{

		private int InstCnt = 0;
		private int errorCnt = 0;
		private ArrayList listDto = new ArrayList();
		private StringBuffer errorSB = new StringBuffer();

		private void addDto(ForwardDto dto){

			if(dto.getInstCnt() != null)
				InstCnt += dto.getInstCnt();
			if(dto.getLastErr() != null){
				errorCnt++;
				errorSB.append("<P> retries : " + dto.getRetry() + " / " + dto.getLastErr() + "</P>");
			}
			listDto.add(dto);
		}
	}
}
