/*
 * Collects log events from the database since the last run and turns them into a LogReport XML
 * section. doReport builds a filter from the shared time mark held by SystemReportManag and the
 * configured device, action, level, message and host, then streams the events. Each event is
 * grouped twice: by a key from buildId, where message and error texts are shortened and levels can
 * be rewritten by regex, and by device plus action for a top-15 statistic. buildXml writes one
 * LogRow per group, with nested Error and Warning counts, and derives a limitReached level from
 * them.
 */
package com.melvitro.notification.archive.systemreport.checks;

import com.lanbelor.xds.codes.mapping.ArchiveCodeMapper;
import com.lanbelor.xds.codes.mapping.CodeMap;
import com.melvitro.archive.config.systemreport.ReportLogCheckCfg;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.dto.base.connect.DtoSqlFetcher;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterElement;
import com.melvitro.dto.filter.FilterGroup;
import com.melvitro.dto.filter.FilterValue;
import com.melvitro.dto.log.LogEventDto;
import com.melvitro.dto.log.LogEventDtoHandle;
import com.melvitro.notification.archive.systemreport.SystemReportManag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlReportLOGCheck {
	
	private ReportLogCheckCfg cfg = null;
	private SystemReportManag systemReportManag =null;
	private long sleepMs =0;
	private ArchiveLogMessage log =null;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
	private int cnt=0;
	private String timeFrom =null;
	/**
	 * Regex-to-level map used by buildId; when the mapper has no such map it stays null and no
	 * levels are rewritten.
	 */
	private CodeMap cmLevelRewrites =null;
	
	
	public XmlReportLOGCheck(ReportLogCheckCfg cfg, SystemReportManag systemReportManag, long sleepMs,ArchiveLogMessage log, int cnt 	) throws Exception{
		this.cfg = cfg;
		this.cnt=cnt;
		this.systemReportManag=systemReportManag;
		this.sleepMs=sleepMs;
		this.log=log;
		cmLevelRewrites =ArchiveCodeMapper.getCodeMapper().getCodeMap("LogReportLevelRewrite");
	}
	
	/**
	 * Returns true when at least one event was fetched. The shared time mark is moved to now
	 * before fetching, so the next call only reads events from this point on, whether or not this
	 * one succeeds.
	 */
	public boolean doReport(Document doc, Element elem, boolean limitCheck, ArchiveLogMessage log) throws Exception
	{
		long start=System.currentTimeMillis();
		long all  = System.currentTimeMillis();
		LogEventDtoHandle handle = new LogEventDtoHandle();
		Filter f = new Filter();
		f.setOutPutListener(log);
		handle.setOutPutListener(log);
		f.setStopJdbcRow(10000000);
		FilterElement fm = f.createFetchResultAndRelation(handle);
		fm.setAvoidAutoOrderBy(true);
		handle.addToTmpReturnFields(LogEventDto.ACTION);
		handle.addToTmpReturnFields(LogEventDto.DEVICE);
		handle.addToTmpReturnFields(LogEventDto.LEVEL);
		handle.addToTmpReturnFields(LogEventDto.MESSAGE);
		handle.addToTmpReturnFields(LogEventDto.ERR_MSG);
		
		FilterGroup fg=null;
		if (systemReportManag.getLastSelectCalendar() == null)
		{
			log.addInfo("XmlReportLOGCheck lastSelectCalendar == null ... initReport Time ..."+systemReportManag.hashCode());
			systemReportManag.setLastSelectCalendar(Calendar.getInstance());
			// First run only. With Calendar's lenient handling, the millisecond field is replaced
			// by -(sleepMs + 1000), so with sleepMs 59000 the start lies 60000 ms before the
			// start of the current second.
			systemReportManag.getLastSelectCalendar().set(Calendar.MILLISECOND, -(int)(sleepMs +1000));
		}	
		log.addInfo("XmlReportLOGCheck start filter for logs ########### isLimitCheck :" +limitCheck + ", SelectTime: " +systemReportManag.getLastSelectCalendar().getTime());
		// The time condition opens the AND group; addFilter then adds its conditions to this same
		// group.
		fg = fm.createANDFilterGroup(new FilterValue(LogEventDto.TIME, ">=", systemReportManag.getLastSelectCalendar().getTime()));
			addFilter(fm, fg, limitCheck);
		 timeFrom=sdf.format(systemReportManag.getLastSelectCalendar().getTime());
		
		
		// Set before the fetch, so events logged while this report runs fall into the next window.
		systemReportManag.setLastSelectCalendar(Calendar.getInstance());
		
		DtoConnect connect = new DtoConnect();
		connect.create(2);
		// This local count shadows the report number field; buildXml uses the field for
		// logReportNr and receives this count as logCnt.
		int cnt = 0;
		try
		{
			SysLogReportStringCutter subjectCutter = new  SysLogReportStringCutter("LogReportSubjectCutter");
			SysLogReportStringCutter warnErrorCutter = new  SysLogReportStringCutter("LogReportErrorWarnCutter");
			DtoSqlFetcher fetcher = new DtoSqlFetcher(connect,f);
			
			log.addInfo("XmlReportLOGCheck execute SQL done in :" + (System.currentTimeMillis() -start));
			start = System.currentTimeMillis();
			HashMap mapCont = new HashMap();
			HashMap mapStat = new HashMap();
			
			ArrayList listStat = new ArrayList();
			
			while (true)
			{
				LogEventDto dto=(LogEventDto) fetcher.next();
				if (dto == null)
					break;
				cnt++;
				// buildId also shortens the message and error text on the dto and can change its
				// level, so the group counts below see the changed values.
				String id = buildId(dto,subjectCutter,warnErrorCutter);
				LOGInfo Info = (LOGInfo) mapCont.get(id);
				if (Info == null)
				{
					Info = new LOGInfo();
					mapCont.put(id, Info);
				}
				Info.addDto(dto);
				
				//create stats...
				 id = dto.getDevice() +dto.getAction();
				LOGInfo statInfo = (LOGInfo) mapStat.get(id);
				if (statInfo == null)
				{
					statInfo = new LOGInfo();
					mapStat.put(id, statInfo);
					listStat.add(statInfo);
				}
				statInfo.addDto(dto);
				if (cnt % 50000 == 0)
					log.addInfo("XmlReportLOGCheck doReport fetcher next E-N-D in '"+ (System.currentTimeMillis() -all )+"' for count '" +cnt +"' - total read stream :" + (System.currentTimeMillis() -start));
			}
			start = System.currentTimeMillis();
			// InfoSorter orders by descending count, so buildXml's first 15 entries are the
			// busiest device/action pairs.
			Collections.sort(listStat,new InfoSorter() );
			log.addInfo("XmlReportLOGCheck all stats created and sorted :" + (System.currentTimeMillis() -all ) +  ", sort done in :" + (System.currentTimeMillis() -start) + " - count logs found :" +cnt  );
			start = System.currentTimeMillis();
			buildXml(mapCont,listStat,doc,elem,cnt);
			log.addInfo("XmlReportLOGCheck all stats created, sorted and XML created :" + (System.currentTimeMillis() -all ) +  ", buildXml done in :" + (System.currentTimeMillis() -start) );
		}
		finally
		{
			// The connection is removed even when fetching or XML building throws.
			connect.remove();
		}
		if (cnt>0)
			return true;
		return false;
	}
	
	/**
	 * Writes nothing when no events were grouped. limitReached ends as 2 if any group has error
	 * entries, otherwise 1 if any has warning entries, otherwise 0; errCnt and warnCnt sum the
	 * per-text counts.
	 */
	private void buildXml(HashMap mapCont,ArrayList listStat, Document doc, Element elem, int allLogSize) throws Exception
	{
		if (mapCont.size() == 0)
			return;
		Element elemLogReport = doc.createElement("LogReport");
		
		elemLogReport.setAttribute("logReportNr",this.cnt +"");
		elemLogReport.setAttribute("logCnt",allLogSize +"");
		elemLogReport.setAttribute("logDistCnt",mapCont.size()	 +"");
		elemLogReport.setAttribute("timeTo", sdf.format(Calendar.getInstance().getTime()));
		elemLogReport.setAttribute("timeFrom", timeFrom);
		
		Element elemLogReportSettings = doc.createElement("LogReportSettings");
		
		
		elemLogReportSettings.setAttribute("device", cfg.getDevice() ==null? "" :cfg.getDevice() +"" );
		elemLogReportSettings.setAttribute("action", cfg.getLogAction()==null? "" : cfg.getLogAction() +"");
		elemLogReportSettings.setAttribute("level", cfg.getLogLevel() ==null? "" : cfg.getLogLevel() +"");
		elemLogReportSettings.setAttribute("message", cfg.getLogSub() ==null? "" :cfg.getLogSub() +"");
		elemLogReportSettings.setAttribute("logReportName", cfg.getLogReportName() );
		
		
		elemLogReport.appendChild(elemLogReportSettings);
		
		
		// Stops after 15 entries or at the end of the list, whichever comes first.
		for (int i = 0; i < listStat.size() && i != 15; i++) 
		{
			LOGInfo Info = (LOGInfo) listStat.get(i);
			Element logRow = doc.createElement("LogInfo");
			logRow.setAttribute("device", Info.dto.getDevice());
			logRow.setAttribute("action", Info.dto.getAction());
			logRow.setAttribute("cnt", Info.cnt +"");
			elemLogReport.appendChild(logRow);
		}
		
		
		Iterator it = mapCont.keySet().iterator();
		int cnt=0;
		int limReached = 0;
		int errors = 0 ;
		int warns = 0 ;
		while (it.hasNext())
		{
			String id = it.next().toString();
			LOGInfo Info = (LOGInfo) mapCont.get(id);
			Element logRow = doc.createElement("LogRow");
			// Rows are numbered in HashMap iteration order, so the numbering follows no sort.
			logRow.setAttribute("logRowNr", cnt +"");cnt++;
			logRow.setAttribute("device", Info.dto.getDevice());
			logRow.setAttribute("action", Info.dto.getAction());
			logRow.setAttribute("message", Info.dto.getMessage());
			logRow.setAttribute("level", Info.level);
			// Level.parse throws IllegalArgumentException for a name it does not know, for example
			// one written by a level rewrite.
			logRow.setAttribute("levelInt",getLevelForStr(Info.level).intValue() +"");
			logRow.setAttribute("cnt", Info.cnt +"");
			
			if (Info.mapErrors != null)
			{
				Iterator itE = Info.mapErrors.keySet().iterator();
				while (itE.hasNext())
				{
					// Set to 2 on the first error entry; later warnings can no longer lower it to
					// 1.
					limReached = 2;
					Element err = doc.createElement("Error");
					String idE = itE.next().toString();
					int count=((myInt)Info.mapErrors.get(idE)).count;
					errors = errors + count;
					err.setAttribute("cnt", count+"");
					err.setAttribute("txt", idE +"");
					logRow.appendChild(err);
				}
			}
			if (Info.mapWarn != null)
			{
				Iterator itE = Info.mapWarn.keySet().iterator();
				while (itE.hasNext())
				{
					if (limReached < 2)
						limReached = 1;
					Element warn = doc.createElement("Warning");
					String idE = itE.next().toString(); 
					int count=((myInt)Info.mapWarn.get(idE)).count;
					warns = warns + count;
					warn.setAttribute("cnt", count+"");
					warn.setAttribute("txt", idE +"");
					logRow.appendChild(warn);
				}
			}
			elemLogReport.appendChild(logRow);
		}
		elemLogReport.setAttribute("limitReached", limReached+"");
		elemLogReport.setAttribute("warnCnt", warns+"");
		elemLogReport.setAttribute("errCnt", errors+"");
		elem.appendChild(elemLogReport);
	}
	
	
	/**
	 * Builds the grouping key "device / action / level / shortened message", e.g. "dev / act /
	 * SEVERE / disk full". Each map key is a regex that must match the whole key; on a match the
	 * dto's level is replaced and the key rebuilt. So ".*disk full" mapped to WARNING gives "dev /
	 * act / WARNING / disk full", and later regexes are tested against the rebuilt key.
	 */
	private String buildId(LogEventDto dto, SysLogReportStringCutter  subject,  SysLogReportStringCutter warnError) throws Exception
	{
		String s= dto.getMessage();
		
		s=subject.cutString(s);
		
		
		
		// The error text is shortened in place so that LOGInfo counts similar errors under one
		// text.
		if (dto.getErrMsg() != null)
			dto.setErrMsg(warnError.cutString(dto.getErrMsg()));
		
		dto.setMessage(s);
		String id = dto.getDevice() +" / "+dto.getAction() +" / "+dto.getLevel() +" / " + s ;
		
		if (cmLevelRewrites != null)
		{
			Iterator<String> it = cmLevelRewrites.keySet().iterator();
			while (it.hasNext())
			{
				String regEx = it.next();
				if (id.matches(regEx) )
				{
					dto.setLevel (cmLevelRewrites.getNotNull(regEx));
					id = dto.getDevice() +" / "+dto.getAction() +" / "+dto.getLevel() +" / " + s ;
				}
			}
		}
		
		return id;
	}
	
	
	/**
	 * Device, action and host are matched with =, and the message with like, using the configured
	 * text as given. Without limit the configured level filter is used; with limit it is replaced
	 * by a LEVEL = SEVERE condition in its own AND group on the result element.
	 */
	private void addFilter(FilterElement fm, FilterGroup fg, boolean limit)
	{
		
		if (cfg.getDevice()!= null && cfg.getDevice().length() >0)
			addAndFilterValue(cfg.getDevice(),  LogEventDto.DEVICE , fg, fm, "=");
		if (cfg.getLogAction()!= null && cfg.getLogAction().length() >0)
			addAndFilterValue(cfg.getLogAction(),  LogEventDto.ACTION , fg, fm, "=");
		if (!limit)
		{
			if (cfg.getLogLevel()!= null && cfg.getLogLevel().length() >0)
				addAndFilterValue(cfg.getLogLevel(),  LogEventDto.LEVEL , fg, fm, "=");
		}
		else
			fm.createANDFilterGroup(new FilterValue(LogEventDto.LEVEL, "=", "SEVERE"));
		if (cfg.getLogSub()!= null && cfg.getLogSub().length() >0)
			addAndFilterValue(cfg.getLogSub(),  LogEventDto.MESSAGE, fg, fm, "like");
		if (cfg.getHostname()!= null && cfg.getHostname().length() >0)
			addAndFilterValue(cfg.getHostname(),  LogEventDto.HOST ,fg, fm , "=");
	}
	
	/**
	 * Empty or null values add no condition. Because fg is a parameter, a group created here when
	 * it is null is not seen by the caller; doReport always passes a non-null group.
	 */
	private void addAndFilterValue(String val , int tag, FilterGroup fg, FilterElement fm, String OPERATOR   )
	{
		if (val != null && val.length() >0 )
		{
			if (fg == null)
				fg = fm.createANDFilterGroup(new FilterValue(tag, OPERATOR, val));
			else 
				fg.setANDValue(new FilterValue(tag, OPERATOR, val));
		}
	}
	
	public static void main(String[] args) {
	}
	
	private HashMap mapLevelsForString = new HashMap();
	/**
	 * Caches parsed Level objects per level string so each distinct string is parsed once per
	 * instance.
	 */
	private Level getLevelForStr(String level)
	{
		Level l = (Level) mapLevelsForString.get(level);
		if (l == null)
		{
			l=Level.parse(level);
			mapLevelsForString.put(level, l);
		}
		return l;
	}
	
	/**
	 * Returns 1 when the first count is smaller, so sorting puts larger counts first; equal counts
	 * return 0 and keep their relative order.
	 */
	class InfoSorter implements Comparator
	{
		public int compare(Object v1, Object v2) 
		{
			LOGInfo o1=(LOGInfo)v1;
			LOGInfo o2=(LOGInfo)v2;
			if ( o1.cnt < o2.cnt )
				return 1;
			else if ( o1.cnt == o2.cnt )
				return 0;
			else
				return -1;
		}
	}
	
	/**
	 * Mutable counter stored as a map value, so a count is raised in place without another put.
	 */
	class myInt
	{
		int count = 0;

		public myInt(int count) {
			super();
			this.count = count;
		}
	}
	
	/**
	 * Holds the count for one group and, in dto and level, the most recently added event. The
	 * error and warning maps stay null until a matching event arrives, and buildXml checks for
	 * that null.
	 */
	class LOGInfo
	{
		private String level =null;
		private int cnt =0;
		private String message =null;
		private String action =null;
		private HashMap mapErrors = null;
		private HashMap mapWarn= null;
		private LogEventDto dto =null;
		private void addDto(LogEventDto dto)
		{
			this.dto=dto;
			this.cnt ++;
			level=dto.getLevel();
			// Only SEVERE or WARNING events, in any letter case, that have an error text are
			// counted, keyed by that shortened text; other events only raise cnt.
			if ( dto.getLevel().equalsIgnoreCase("SEVERE") && dto.getErrMsg() != null )
			{
				if (mapErrors == null)
					mapErrors = new HashMap();
				myInt c = (myInt) mapErrors.get(dto.getErrMsg());
				if (c == null)
				{
					c = new myInt(0);
					mapErrors.put(dto.getErrMsg(), c);
				}
				c.count++;
			}
			else if ( dto.getLevel().equalsIgnoreCase("WARNING") && dto.getErrMsg() != null )
			{
				if (mapWarn == null)
					mapWarn = new HashMap();
				myInt c = (myInt) mapWarn.get(dto.getErrMsg());
				if (c == null)
				{
					c = new myInt(0);
					mapWarn.put(dto.getErrMsg(), c);
				}
				c.count++;
			}
		}
	}
	
}
