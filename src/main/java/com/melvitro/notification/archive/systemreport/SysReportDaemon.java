/*
 * Runs a background thread that repeats one round every configured number of seconds. Each round
 * first deletes stored reports older than a configured day count, at most once per 24 hours, and
 * then pulls new reports from each active child node over HTTP and inserts them into the database.
 * Pulls are incremental: before each pass the newest creation time per load node is read from the
 * database and sent as startDate. The reply is a stream of 15-byte length tags, each followed by
 * that many bytes of compressed XML. start must be called before any round runs, stop interrupts
 * the sleep and ends the loop, and extRunNow triggers a pass from outside.
 */
package com.melvitro.notification.archive.systemreport;

import com.melvitro.archive.config.systemreport.SysReportDaemonChild;
import com.melvitro.archive.config.systemreport.SystemReportDeviceCfg;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.base.DtoGroupUtil;
import com.melvitro.dto.base.Utilities;
import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.dto.base.connect.DtoSqlFetcher;
import com.melvitro.dto.creator.DtoCreatorFacArchive;
import com.melvitro.dto.creator.DtoCreatorFacLOG;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterValue;
import com.melvitro.dto.sysreport.SysReportDto;
import com.melvitro.dto.sysreport.SysReportDtoHandle;
import com.melvitro.log.base.Action;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;

public class SysReportDaemon
   {

   /**
    * Created eagerly. main builds its own instance, so the instance fields below belong to each
    * object, while the map and the logger are static and shared.
    */
   private static SysReportDaemon instance = new SysReportDaemon();
   /**
    * Worker thread made by start, kept so stop can interrupt its sleep.
    */
   private Thread td;
   /**
    * Loop condition of the worker: set by start, cleared by stop.
    */
   private boolean running = false;
   /**
    * True while runNow is inside a pass; extRunNow reads it to decide whether to start a pass.
    */
   private boolean nowRunning = false;

   /**
    * Maps a load node to its newest creation time in millis as a Long. It is cleared and refilled
    * at the start of every pass.
    */
   private static HashMap mapLastQueryTimes = new HashMap();

   private static Category sysLog = Category.getInstance("spirit.sysreport.SysRepDaemon");

   /**
    * Time of the last successful cleanup. Null makes the next check clean at once; stop resets it,
    * so a restart cleans in its first round.
    */
   private Date lastCleanDayCheck = null;

   public static SysReportDaemon getInstance()
      {
      return instance;
      }

   /**
    * Clearing running and then interrupting ends the worker: the interrupted sleep is caught and
    * the while test then fails. runNow holds the same monitor, so stop waits for a pass in
    * progress to finish.
    */
   public synchronized void stop(ArchiveLogMessage log)
      {
      log.addFine("#SysReportDaemon# stop ....");
      running = false;

      if (td != null)
         {
         // kill sleep
         td.interrupt();
         }
      lastCleanDayCheck = null;
      log.addInfo("#SysReportDaemon# stoped !!!");
      }

   public synchronized void start(ArchiveLogMessage log)
      {

      // A sleep of 0 seconds disables both the pull passes and the cleanup, because both run only
      // inside this thread.
      if (SystemReportDeviceCfg.getInstance().getSleepSec() == 0)
         {
         log.addInfo("#SysReportDaemon# sleepSec is 0 do not start SysReportDaemon & SysReportCleaner");
         return;
         }

      String hosts = SystemReportDeviceCfg.getInstance().getSysReportDaemonRunningHosts();
      // The configured host list decides whether this machine runs the daemon; the decision is
      // made by SystemReportManag.
      if (!SystemReportManag.shouldStart(log, hosts, "START-SYS-DAEMON"))
         {
         log.addInfo("#SysReportDaemon# do NOT start");
         // this daemon should not start on this machine
         return;
         }
      log.addInfo("#SysReportDaemon# do start");
      running = true;

      td = new Thread()
         {
            public void run()
               {
               // wait 10 sec on start ..
               try
                  {
                  // First round waits 10 s. An interrupt here is printed, and the loop condition
                  // is still checked afterwards.
                  sleep(10 * 1000);
                  }
               catch (Exception e)
                  {
                  e.printStackTrace();
                  }

               // Each round does cleanup, then a pull pass, then a sleep. The sleep seconds are
               // read again every round, so a changed value takes effect on the next sleep.
               while (running)
                  {
                  checkCleanDays();
                  runNow();

                  sysLog.info("#SysReportDaemon# sleep :" + SystemReportDeviceCfg.getInstance().getSleepSec() + ".sec");
                  try
                     {
                     sleep(SystemReportDeviceCfg.getInstance().getSleepSec() * 1000);
                     }
                  catch (InterruptedException e)
                     {
                     sysLog.info("#SysReportDaemon# interrupted");
                     }
                  }
               }
         };

      td.start();
      log.addInfo("#SysReportDaemon# started reportChilds len :" + SystemReportDeviceCfg.getInstance().getListReportDaemonChilds().size());
      }

   /**
    * Shares the object's monitor with runNow and stop, so it waits for a pass in progress. It
    * returns runNow's collected error lines, or an empty string when no pass ran.
    */
   public synchronized String extRunNow(ArchiveLogMessage log)
      {
      // can take a lot of time ..
      long start = System.currentTimeMillis();
      log.addInfo("#SysReportDaemon# extRunNow nowRunning: " + nowRunning);

      String errors = "";
      if (!nowRunning)
         {
         errors = runNow();
         }
      log.addInfo("#SysReportDaemon# thread interrupted ....");
      return errors;
      }

   /**
    * Deletes every report whose creation time is older than the configured day count, both the
    * database row and any cached PDF in the temp save directory.
    */
   private void checkCleanDays()
      {
      int cleanDayCnt = SystemReportDeviceCfg.getInstance().getSysReportCleanDayCnt();
      sysLog.info("checkCleanDays, cleanDays '" + cleanDayCnt + "', lastCleanDayCheck :" + lastCleanDayCheck);
      // A day count of 0 or less turns cleanup off.
      if (cleanDayCnt <= 0)
         {
         sysLog.info("checkCleanDays, cleanDays '" + cleanDayCnt + "', return ..");
         return;
         }
      else if (lastCleanDayCheck == null || (((Calendar.getInstance().getTime().getTime() - lastCleanDayCheck.getTime()) / (24 * 60 * 60 * 1000)) > 0))
         // check only once a day
         {
         }
      else
         {
         // Reached when less than a full day has passed since the last successful cleanup. The
         // elapsed millis are divided by 86,400,000 and truncated, so 23 h gives 0 and is skipped,
         // while 25 h gives 1 and cleans.
         sysLog.info("checkCleanDays, cleanDays '" + cleanDayCnt + "', lastCleanDayCheck :" + lastCleanDayCheck + ", do not check now -> only check once a day ...");
         return;
         }

      ArchiveLogMessage log = new ArchiveLogMessage(new Action("SysReportCleaner"), "search for reports older '" + cleanDayCnt + "' days", "SpiritSystemReport");
      DtoConnect c = new DtoConnect();
      try
         {
         long start = System.currentTimeMillis();
         // Long literals keep the product in long: 30 days gives 2,592,000,000 ms, which is above
         // the int range, and the cutoff is now minus that.
         Date filterDate = new Date(Calendar.getInstance().getTime().getTime() - (cleanDayCnt * (24L * 60L * 60L * 1000L)));
         log.addInfo("checkCleanDays, cleanDays '" + cleanDayCnt + "', lastCleanDayCheck '" + lastCleanDayCheck + "', check NOW -> delete all reports older :" + filterDate);

         SysReportDtoHandle handle = new SysReportDtoHandle();
         handle.addToTmpReturnFields(SysReportDto.CREATION_DATE_TIME);
         handle.setOutPutListener(log);

         Filter f = new Filter();
         f.setOutPutListener(log);
         // Single AND condition: creation time strictly less than the cutoff in millis.
         f.createFetchResultAndRelation(handle).createANDFilterGroup(new FilterValue(SysReportDto.CREATION_DATE_TIME, "<", filterDate.getTime()));

         c.create(2);

         DtoSqlFetcher fetcher = new DtoSqlFetcher(c, f);

         SysReportDto dto = null;
         int cnt = 0;
         File dirTmp = SystemReportDeviceCfg.getInstance().getSysReportTmpSaveDir();
         java.util.Vector v = new java.util.Vector();
         v.add(new SysReportDtoHandle());
         while ((dto = (SysReportDto) fetcher.next()) != null)
            {
            cnt++;

            // The cached PDF is named after the report's primary key plus .pdf. A failed file
            // delete is only logged, and the database row is still removed.
            File fTmp = new File(dirTmp, dto.getPk() + ".pdf");
            log.addInfo("tmFile :" + fTmp.getAbsolutePath());
            boolean tmpFileDeleted = false;
            boolean tmpFileExists = (fTmp.exists());
            if (tmpFileExists)
               {
               tmpFileDeleted = fTmp.delete();
               }

            log.addInfo("found report " + dto.getPk() + ", creaDate :" + new Date(dto.getCreationDateTime().longValue()) + ", tmpFileExists :" + tmpFileExists + ", tmpFileDeleted :" + tmpFileDeleted
                  + ", delete from DB");

            // delete report from DB
            c.deleteWithPk(dto, v);
            }

         log.addInfo("checkCleanDays -> removed " + cnt + "' reports in :" + (System.currentTimeMillis() - start));
         // Set only after every matching row was handled. After an exception it keeps its old
         // value, so cleanup is tried again next round instead of a day later.
         lastCleanDayCheck = Calendar.getInstance().getTime();
         }
      catch (Exception e)
         {
         e.printStackTrace();
         log.addError("Error checkCleanDays :" + e.getMessage(), e);
         }
      finally
         {
         // The log is flushed and the connection released on both outcomes; a failure while
         // releasing is only logged.
         log.log();
         try
            {
            c.remove();
            }
         catch (Exception e)
            {
            sysLog.error(e);
            }
         }
      }

   /**
    * One pull pass over the configured children, with no logging when the list is empty. Inactive
    * children are skipped. A failure on one child is logged and appended as "Error-queryOneNode :"
    * plus node port, " / " and message, ending in CRLF, and the next child is still queried.
    */
   private synchronized String runNow()
      {
      String errors = "";
      try
         {
         nowRunning = true;

         ArrayList<SysReportDaemonChild> childs = SystemReportDeviceCfg.getInstance().getListReportDaemonChilds();
         if (childs.size() > 0)
            {

            ArchiveLogMessage log = new ArchiveLogMessage(new Action("SysReportDaemon"), "search for new child reports ", "SpiritSystemReport");
            try
               {
               sysLog.info("#SysReportDaemon# ************************ RUN **********************");
               long start = System.currentTimeMillis();

               // Cleared before loading, so a node whose rows have all been deleted gets no
               // startDate from an earlier pass.
               mapLastQueryTimes.clear();
               loadLastQueryTimes(log);
               sysLog.info("mapLastQueryTimes >" + mapLastQueryTimes);
               boolean oneDone = false;
               for (int i = 0; i < childs.size(); i++)
                  {
                  // for every child
                  if (!childs.get(i).isActive())
                     {
                     log.addFine("#SysReportDaemon# run -> child " + childs.get(i).getName() + " is not active ... continue");
                     continue;
                     }
                  try
                     {
                     // Marks that at least one active child was tried, which is the only case
                     // where the total time is logged.
                     oneDone = true;
                     queryOneNode(log, childs.get(i));
                     }
                  catch (Exception e)
                     {
                     log.addError("#SysReportDaemon# error : " + e.getMessage(), e);
                     errors += "Error-queryOneNode :" + childs.get(i).getNodePort() + " / " + e.getMessage() + "\r\n";
                     }
                  }
               if (oneDone)
                  {
                  log.addInfo("#SysReportDaemon# all childs done in :" + (System.currentTimeMillis() - start));
                  }
               }
            catch (Exception e)
               {
               log.addError("SysReportDaemon error :" + e.getMessage(), e);
               errors += "SysReportDaemon error :" + e.getMessage() + "\r\n";
               }
            finally
               {
               log.log();
               }
            }

         }
      finally
         {
         // Reset in finally, so an exception cannot leave the flag set after the pass.
         nowRunning = false;
         }
      return errors;
      }

   /**
    * all SysReports from Date till now
    */
   private void queryOneNode(ArchiveLogMessage log, SysReportDaemonChild reportChild) throws Exception
      {
      log.addInfo("#SysReportDaemon# queryOneNode :" + reportChild.getNodePort());

      String cnf = "";
      if (reportChild.getCreaNodeFilter() != null)
         {
         // Optional filter on the creating node, appended only when configured.
         cnf = "&creaNodeF=" + reportChild.getCreaNodeFilter();
         }

      String fullUrl = reportChild.getNodePort() + "/SpiritSystemReport/SysReportServlet?requestType=SYS_REPORT&contentType=sysReport/q" + cnf;

      long start = System.currentTimeMillis();
      HttpURLConnection urlConn;
      Long date = (Long) mapLastQueryTimes.get(reportChild.getNodePort());
      if (date != null)
         {
         log.addInfo("#SysReportDaemon# queryOneNode found lastQueryTime :" + new Date(date.longValue()));
         fullUrl += ("&startDate=" + date);
         }

      urlConn = (HttpURLConnection) new URL(fullUrl).openConnection();
      urlConn.setDoOutput(true);
      urlConn.setDoInput(true);

      // The configured value is multiplied by 60000 to give millis, so 2 gives 120000 ms. Only the
      // connect timeout is set.
      urlConn.setConnectTimeout(reportChild.getTimoutSec() * 60000);
      urlConn.setRequestProperty("Content-type", "multipart/form-data; boundary=-------------------123");

      urlConn.connect();
      log.addInfo("get all SysReports connected in : " + (System.currentTimeMillis() - start));

      // how to read all reports ..
      // read 1. 15 bytes length tag -> end of stream means no more reports
      // read 2. n bytes -> compressed report

      long stopRead = System.currentTimeMillis();
      InputStream in = urlConn.getInputStream();

      byte[] buffer = new byte[2048];
      int reportsFound = 0;
      try
         {
         ByteArrayOutputStream outB = new ByteArrayOutputStream();
         while (true)
            {
            // read one report
            long stopOne = System.currentTimeMillis();
            outB.reset();
            log.addFine("queryOneNode -> read len Tag for report ...");
            // Returns -1 when the stream ends before or inside a tag. Only then is the HTTP status
            // checked, and any status other than 200 throws even if reports were already stored.
            int read = copyBuffer(in, outB, 15, buffer, false);
            if (read == -1)
               {
               log.addFine("queryOneNode -> received len value -1 -> break -> NO more reports ...");
               int resCode = urlConn.getResponseCode();
               log.addInfo("#SysReportDaemon#.sendSysReport rspCode :" + resCode);
               if (resCode != HttpURLConnection.HTTP_OK)
                  {
                  throw new Exception("#SysReportDaemon#.sendSysReport rspCode != 200");
                  }
               return;
               }
            else
               {
               reportsFound++;
               }

            // trim strips the surrounding whitespace of the tag before parsing. Non-numeric text
            // throws NumberFormatException and ends the query for this child.
            String len = (new String(outB.toByteArray())).trim();
            int l = Integer.parseInt(len);

            // read report data
            log.addInfo("queryOneNode -> bytes to read '" + l + "' -> start reading from stream , read len value in :" + (System.currentTimeMillis() - stopOne));
            outB.reset();
            // Passes true, so a stream that ends before l bytes throws EOFException and no partial
            // report is stored.
            read = copyBuffer(in, outB, l, buffer, true);
            long stoppedRead = (System.currentTimeMillis() - stopOne);
            log.addInfo("queryOneNode -> received '" + outB.size() + "' bytes from '" + reportChild.getNodePort() + "' in :" + stoppedRead);

            // The report bytes are decompressed into a DOM, which is inserted with the child's
            // node port, name and server group.
            org.w3c.dom.Document reportXmlDoc = Utilities.unCompressByteToXml(log, outB.toByteArray());

            // insert report into DB
            SysReportHandler.insertSysReportDto(reportXmlDoc, log, reportChild.getNodePort(), reportChild.getName(), reportChild.getServerGroup());
            log.addInfo("queryOneNode -> one report done in :" + (System.currentTimeMillis() - stopOne));
            }
         }
      finally
         {
         // Closes the stream whether the loop returned or threw.
         in.close();

         log.addInfo("#SysReportDaemon# get all SysReports ( " + reportsFound + " ) from '" + reportChild.getNodePort() + "' in :" + (System.currentTimeMillis() - stopRead));
         }
      }

   /**
    * Copies exactly totLen bytes in chunks of at most buffer.length, looping because read may
    * return fewer bytes than asked: 5000 with a 2048 buffer takes 2048, 2048, then 904. At end of
    * stream it returns -1 when isDataRead is false and throws EOFException otherwise. It also
    * returns the last chunk size, not the total, so callers only test for -1. A totLen of 0
    * returns 0 without reading.
    */
   private static int copyBuffer(InputStream in, OutputStream out, int totLen, byte[] buffer, boolean isDataRead) throws IOException
      {
      int toRead = totLen;
      int len = totLen;

      while (toRead > 0)
         {
         len = in.read(buffer, 0, Math.min(toRead, buffer.length));
         if (len == -1)
            {
            if (isDataRead)
               {
               throw new EOFException();
               }
            else
               {
               return len;
               }
            }

         out.write(buffer, 0, len);
         toRead -= len;
         }
      return len;
      }

   /**
    * Fills mapLastQueryTimes with the newest creation time per load node, using grouped SQL built
    * from the handle's table and column names. Rows with a null load node are skipped. The
    * connection is released even when the query fails, and the exception reaches runNow.
    */
   private static void loadLastQueryTimes(ArchiveLogMessage log) throws Exception
      {
      long start = System.currentTimeMillis();
      Filter f = new Filter();
      SysReportDtoHandle handle = new SysReportDtoHandle();
      f.setExtSql("select max(" + handle.getFieldDef(SysReportDto.CREATION_DATE_TIME).getDbname() + ")," + handle.getFieldDef(SysReportDto.LOAD_NODE).getDbname() + "  from " + handle.getDbtable() + " group by " + handle.getFieldDef(SysReportDto.LOAD_NODE).getDbname());

      DtoConnect c = new DtoConnect();
      try
         {
         c.create();

         // Create fetch result (and all linked ) + default initialize
         handle.addWithoutPKToTmpReturnFields(SysReportDto.CREATION_DATE_TIME);
         handle.addWithoutPKToTmpReturnFields(SysReportDto.LOAD_NODE);
         f.createFetchResultAndRelation(handle);

         DtoSqlFetcher fetcher = new DtoSqlFetcher(c, f);

         // Fetches all grouped rows at once; there is one row per load node.
         ArrayList list = fetcher.all();
         SysReportDto dto;
         for (int i = 0; i < list.size(); i++)
            {
            // last creation time per load node
            dto = (SysReportDto) list.get(i);
            if (dto.getLoadNode() != null)
               {
               mapLastQueryTimes.put(dto.getLoadNode(), dto.getCreationDateTime());
               }
            }

         }
      finally
         {
         c.remove();
         log.addInfo("#SysReportDaemon# loadLastQueryTimes in :" + (System.currentTimeMillis() - start));
         }
      }

   /**
    * Standalone entry point. It initializes both DTO creator factories and runs one cleanup on a
    * new instance; the printed number is the cutoff for 10 days in millis.
    */
   public static void main(String[] args) throws Exception
      {
      System.out.println(Calendar.getInstance().getTime().getTime() - (10 * (24L * 60L * 60L * 1000L)));
      DtoGroupUtil.init(new DtoCreatorFacArchive());
      DtoGroupUtil.init(new DtoCreatorFacLOG());
      SysReportDaemon dem = new SysReportDaemon();
      dem.checkCleanDays();
      }
   }
