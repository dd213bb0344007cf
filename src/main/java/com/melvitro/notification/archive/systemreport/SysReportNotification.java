/*
 * Decides, for each code map whose name matches ".*_SysReportNofification", whether a system
 * report should be mailed, and queues each chosen mail on a single-thread executor.
 * notifySysReportWithMail first drops maps with no "mails" value or whose group, host, reportName
 * or reportType pattern fails. It then asks isLimitReached about five thresholds, and if any of
 * them is reached it submits a Runnable that builds the subject and calls
 * SysReportHandler.handleSend. The static instance shares one executor, but any instance built
 * with the public constructor gets its own executor.
 */
package com.melvitro.notification.archive.systemreport;

import com.lanbelor.xds.codes.mapping.ArchiveCodeMapper;
import com.lanbelor.xds.codes.mapping.CodeMap;
import com.lanbelor.xds.codes.mapping.CodeMapper;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.sysreport.SysReportDto;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;

/**
 * processes SystemReport for Mail Configuration
 *
 * all regex matches (group, host, reportName, reportType) must succeed
 * to forward a system-report by mail
 */
public class SysReportNotification {


	/**
	 * One worker thread with an unbounded LinkedBlockingQueue, so queued sends run one after
	 * another in submission order and never block the caller.
	 */
	private ThreadPoolExecutor executor = null;
	private static SysReportNotification instance = new SysReportNotification();

	public static SysReportNotification instance() {
		return instance;
	}

	public SysReportNotification() {
		executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
	}

	/**
	 * Returns as soon as each matching map has been checked and its send queued, so mails go out
	 * later on the executor thread using the same sysReport, doc and log objects.
	 */
	public void notifySysReportWithMail(final SysReportDto sysReport, final Document doc, final ArchiveLogMessage log) throws Exception {

		CodeMapper cm = ArchiveCodeMapper.getCodeMapper().getFilteredCodeMaps(new String[]{".*_SysReportNofification"});
		// With no matching map nothing is sent, and this is logged rather than thrown.
		if(cm == null || cm.size() == 0){

			log.info("SysReportNotification - NO '_SysReportNofification' map found - unable to process notifications");
			return;
		}

		Iterator<String> maps = cm.getKeySetIterator();

		log.info("SysReportNotification - start to handle notification MAP - size :" + cm.size());
		while (maps.hasNext()) {

			String map = maps.next();
			log.info("SysReportNotification - check notification :" + map);

			// Each key from the filtered mapper is looked up again by name on the global mapper to
			// get its entries.
			CodeMap cmap = ArchiveCodeMapper.getCodeMapper().getCodeMapNotNull(map);
			String mails = cmap.getCIValue("mails", null);

			// A map without recipients is skipped before any pattern or limit is evaluated.
			if(mails == null || mails.trim().length() == 0){
				log.info("SysReportNotification - do NOT use notification :" + map + " - mails are empty");
				continue;
			}

			//for every notification check if to do report
			String regEx = cmap.getCIValue("group", ".*");
			String value = sysReport.getServerGroup();
			// String.matches needs the whole value to match: pattern "prod" rejects "prod01" while
			// "prod.*" accepts it. A missing key falls back to ".*", which accepts any value.
			if(! value.matches(regEx)){
				log.info("SysReportNotification - check notification regEx " + regEx + ", does not match value :" + value + ", do not use notification :" + map);
				continue;
			}
			log.info("SysReportNotification - check notification regEx " + regEx + ", IS matching match value :" + value + ", do not use notification :" + map);

			regEx = cmap.getCIValue("host", ".*");
			value = sysReport.getCreaNode();
			if(! value.matches(regEx)){
				log.info("SysReportNotification - check notification regEx " + regEx + ", does not match value :" + value + ", do not use notification :" + map);
				continue;
			}
			log.info("SysReportNotification - check notification regEx " + regEx + ", IS matching match value :" + value + ", do not use notification :" + map);

			regEx = cmap.getCIValue("reportName", ".*");
			value = sysReport.getReportName();
			if(! value.matches(regEx)){
				log.info("SysReportNotification - check notification regEx " + regEx + ", does not match value :" + value + ", do not use notification :" + map);
				continue;
			}
			log.info("SysReportNotification - check notification regEx " + regEx + ", IS matching match value :" + value + ", do not use notification :" + map);

			regEx = cmap.getCIValue("reportType", "normal|limit");
			// The boolean is turned into a word so that the reportType pattern can select it. The
			// default "normal|limit" accepts both.
			value = sysReport.isLimitReport() ? "limit" : "normal";
			if(! value.matches(regEx)){
				log.info("SysReportNotification - check notification regEx " + regEx + ", does not match value :" + value + ", do not use notification :" + map);
				continue;
			}
			log.info("SysReportNotification - check notification regEx " + regEx + ", IS matching match value :" + value + ", do not use notification :" + map);

			log.info("SysReportNotification - start to check warn and errors ...");

			boolean run = false;
			String limits = "";
			// All five checks run, with no short-circuit, so limits lists every reached threshold.
			// A missing key defaults to "0", which counts as reached even when the report value is
			// null, because 0 <= 0.
			if(isLimitReached(cmap.getCIValue("cnt", "0"), sysReport.getCntLimitReached(), "CNT", map, log)){
				run = true;
				limits = "CNT";
			}
			if(isLimitReached(cmap.getCIValue("log", "0"), sysReport.getLogLimitReached(), "LOG", map, log)){
				run = true;
				limits += "  LOG";
			}
			if(isLimitReached(cmap.getCIValue("fq", "0"), sysReport.getFqLimitReached(), "FQ", map, log)){
				run = true;
				limits += " FQ";
			}
			if(isLimitReached(cmap.getCIValue("mem", "0"), sysReport.getMemLimitReached(), "MEM", map, log)){
				run = true;
				limits += " MEM";
			}
			if(isLimitReached(cmap.getCIValue("load", "0"), sysReport.getLoadLimitReached(), "LOAD", map, log)){
				run = true;
				limits += " LOAD";
			}

			// An effectively final copy is needed because the anonymous Runnable captures it.
			final String lim = limits;
			//if ok -> send
			if(run == true){

				log.info("SysReportNotification - use this notification :" +  map + " and send mails TO:" + mails + " - using executor ....");
				// Any exception inside the task is printed and swallowed, and log.log() runs
				// afterwards whether or not the send succeeded.
				executor.execute(new Runnable() {

					public void run() {
						try {

							log.info("SysReportNotification - START handleSend ....");
							String mailSub = "System-Report " + sysReport.getServerGroup() + "/" + sysReport.getReportName() + ""  +  " / " +
											  SystemReportManag.getHostName() + " / " + SystemReportManag.getHostAddr();

							// Example subject: "System-Report grp/rep / host / addr limit check
							// LIMITS:CNT". The LIMITS part is appended only when some threshold
							// name was collected.
							String sub = mailSub + (sysReport.isLimitReport() ? " limit check " : " system report ");
							if(lim.trim().length() > 0){
								sub += " LIMITS:" + lim;
							}

							// The recipients are split on commas without trimming each part.
							SysReportHandler.handleSend(log, mails.split(","), doc, sysReport.getPk(), sub);
							log.info("SysReportNotification - END handleSend ....");
						} catch (Exception e) {
							e.printStackTrace();
						}
						log.log();
					}

				});
			}
			else{
				log.info("SysReportNotification - do NOT use this notification :" +  map);
			}
		}
	}

	/**
	 * Returns true when the configured threshold is at most the reported value. For example, cfg
	 * "3" with report "5" gives true, and cfg "7" with report "5" gives false. A null config
	 * counts as reached, and a null report value is read as 0. A non-integer string makes
	 * Integer.parseInt throw NumberFormatException, which propagates out of
	 * notifySysReportWithMail.
	 */
	private boolean isLimitReached(String cfgVal, String reportVal, String what, String map, ArchiveLogMessage log){

		if(cfgVal == null){
			log.info("SysReportNotification - check notification, isLimitReached - cfgValue is NULL - return true for :" + what);
			return true;
		}

		if(reportVal == null)
			reportVal = "0";

		if(Integer.parseInt(cfgVal) <= Integer.parseInt(reportVal)){
			log.info("SysReportNotification - * check notification - use this notification: " + map + "," + what + ", cfgVal :" + cfgVal + ", reportVal :" + reportVal);
			return true;
		}

		log.info("SysReportNotification - * check notification - no NOT use this notification: " + map + "," + what + ", cfgVal :" + cfgVal + ", reportVal :" + reportVal);
		return false;
	}
}
