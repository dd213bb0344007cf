/*
 * Runs scheduled system reports on this host. For each configured report allowed here, it keeps up
 * to two instances in a shared static map: one for the normal report and one for the limit check,
 * whose key ends in "_limit". Each instance owns a worker thread that loops over report(), which
 * calls doXmlReport. doXmlReport builds a DOM from count, monitor, log, FQ and file-system checks
 * and mails it only when at least one check produced output. startAll and stopAll bring the
 * monitor, the reports and the daemon up and down in a fixed order, and stopping saves each
 * instance's last select calendar so the next start can restore it. runExtSysReport triggers a
 * report on demand, either by waking the local thread or by running the report directly on the
 * caller's thread.
 */
package com.melvitro.notification.archive.systemreport;

import com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl;
import com.melvitro.archive.config.spacekeeper.SpaceKeeperSettings;
import com.melvitro.archive.config.systemreport.ReportFQCheckCfg;
import com.melvitro.archive.config.systemreport.ReportLogCheckCfg;
import com.melvitro.archive.config.systemreport.SystemReportCfg;
import com.melvitro.archive.config.systemreport.SystemReportDeviceCfg;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;
import com.melvitro.notification.archive.sys.monitor.SysMonitor;
import com.melvitro.notification.archive.systemreport.checks.ReportCntChecks;
import com.melvitro.notification.archive.systemreport.checks.XmlReportFQCheck;
import com.melvitro.notification.archive.systemreport.checks.XmlReportFSCheck;
import com.melvitro.notification.archive.systemreport.checks.XmlReportLOGCheck;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SystemReportManag {

    /**
     * Relative to the working directory; getInput looks here for a locally edited copy of a
     * template before falling back to the class resource.
     */
    private static File mailEdit = new File("SysReport" + File.separatorChar + "mailEdit");
    /**
     * Created by every constructor through mkdirs, so it exists once any manager has been built;
     * it is exposed through getMailTmp.
     */
    private static File mailTmp = new File("SysReport" + File.separatorChar + "mailTmp");

    /**
     * Worker thread created by start; it stays null for the transient managers that
     * runExtSysReport builds, and runExtSysReport uses that to tell local reports from foreign
     * ones.
     */
    private Thread td;
    /**
     * Loop condition of the worker thread. stop clears it and interrupts the thread so the loop
     * ends after the current sleep or report.
     */
    private boolean running = false;

    // instances of SystemReportManag for each SystemReportCfg and for limit
    private static final HashMap<String, SystemReportManag> mapReports = new HashMap<String, SystemReportManag>();
    /**
     * Last select calendar per map key, filled by stopAllSystemReports and read back by
     * addSystemReport. startAllSystemReports clears it once all managers are built, so a saved
     * value survives exactly one restart.
     */
    private static final HashMap<String, Calendar> mapLasSelectedCalendar = new HashMap<String, Calendar>();

    private SystemReportCfg systemReportCfg;
    /**
     * Interval in minutes. The worker sleeps sleepMin * 60000 ms, so 5 gives 300000 ms, and the
     * same product is passed to report as the sleep argument.
     */
    private int sleepMin = 0;
    /**
     * Chooses between the limit-check loop (report first, then sleep) and the normal loop (sleep
     * first, then report), and is written into the XML settings element.
     */
    private boolean limitCheck = true;
    /**
     * Only stored and returned here; stopAllSystemReports saves it so the value carries over into
     * the replacement instance.
     */
    private Calendar lastSelectCalendar = null;

    /**
     * Filled once by the static initializer; both stay null if the local host lookup fails.
     */
    private static String hostName = null, hostAddr = null;

    /**
     * True only while report() runs; runExtSysReport checks it so an on-demand request does not
     * start a second run of the same manager.
     */
    private boolean reportRunning = false;
    /**
     * Read from the system property jboss.server.name and compared case-insensitively in
     * shouldStart. It stays null if the property is absent, and then no host=instance entry can
     * match.
     */
    private static String runningInstance = null;
    static {
        try {
            hostName = InetAddress.getLocalHost().getHostName();
            hostAddr = InetAddress.getLocalHost().getHostAddress();
            // Assigned after both lookups, so an UnknownHostException also leaves the instance
            // name null.
            runningInstance = (String) (System.getProperties().get("jboss.server.name"));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param systemReportCfg
     * @param sleepMin
     * @param limitCheck
     * @throws Exception
     */
    public SystemReportManag(SystemReportCfg systemReportCfg, int sleepMin, boolean limitCheck)
            throws Exception {
        this.systemReportCfg = systemReportCfg;
        this.sleepMin = sleepMin;
        this.limitCheck = limitCheck;

        mailTmp.mkdirs();
    }

    /**
     * notify the archive about the FW group ...
     * 
     * @param group
     * @param log
     * @throws Exception
     */
    public static void notifyFQ(String group, ArchiveLogMessage log)
            throws Exception {
        log.addInfo("SystemReportManag notifyFQ :" + group);
        // Without a configured FQ URL nothing is sent and only an info line is logged.
        if (SystemReportDeviceCfg.getInstance().getFqUrl() != null && SystemReportDeviceCfg.getInstance().getFqUrl().length() > 0) {
            try {
                // The group is appended to the query string as given, without encoding.
                String u = (SystemReportDeviceCfg.getInstance().getFqUrl() + "/SpiritWADO/wado?requestType=FQ&contentType=fq/notify") + "&fg=" + group;
                log.addInfo("SystemReportManag notifyFQ " + u + " notify FWGroup: " + group);
                SysReportHandler.sendHttp("SysRepManag-notifyFQ", u, log);
            } catch (Exception e) {
                // Send failures are logged and swallowed, so callers see an exception only from
                // the config lookup or the logging itself.
                log.addError("SystemReportManag notifyFQ Error :" + e.getMessage(), e);
            }
        } else {
            log.addInfo("SystemReportManag notifyFQ (fqUrl==null) unable to notify FWGroup: " + group);
        }
    }

    public static void reloadArchiveSystem()
            throws Exception {
        sysLog.info("SystemReportManag reloadArchiveSystem ");
        if (SystemReportDeviceCfg.getInstance().getFqUrl() != null && SystemReportDeviceCfg.getInstance().getFqUrl().length() > 0) {
            try {
                String u = SystemReportDeviceCfg.getInstance().getFqUrl() + "/SpiritWADO/wado?requestType=ARCHIVE&contentType=archive/sysReload";
                sysLog.info("SystemReportManag reloadArchiveSystem " + u);
                // A null log is passed because this static path logs through sysLog rather than an
                // ArchiveLogMessage.
                SysReportHandler.sendHttp("SysRepManag-reloadArchiveSystem", u, null);
            } catch (Exception e) {
                sysLog.error("SystemReportManag reloadArchiveSystem Error :" + e.getMessage(), e);
            }
        } else {
            sysLog.info("SystemReportManag reloadArchiveSystem (getFqUrl==null) unable to reloadArchiveSystem ");
        }
    }

    /**
     * add new SysReport to start it, store it or overwrite it
     * 
     * @param systemReportCfg
     * @param log
     * @throws Exception
     */
    private synchronized static void addSystemReport(SystemReportCfg systemReportCfg, ArchiveLogMessage log)
            throws Exception {

        String hosts = systemReportCfg.getRunningHosts();

        log.addInfo("#SystemReportManag# addSystemReport runningHosts :" + hosts + ", myHost :" + getHostName()
                + ", myInstance :" + runningInstance);
        // Reports not assigned to this host or instance are skipped silently, so they never enter
        // mapReports.
        if (!shouldStart(log, hosts, "START-SYS-REPORT")) {
            log.addInfo("#SystemReportManag# do NOT start sysReport ");
            return;
        }

        log.addInfo("#SystemReportManag# do start sysReport");

        // Checked before any instance is created, so a report without recipients adds neither its
        // normal nor its limit manager, and the exception stops startAllSystemReports at this
        // entry.
        if (systemReportCfg.getReportTxtEmails() == null) {
            throw new Exception("SystemReportManag addSystemReport ReportEmails null ");
        }

        // start the xml Report
        if (systemReportCfg.getSystemReportCheckTime() > 0) {
            SystemReportManag systemReport = new SystemReportManag(systemReportCfg, systemReportCfg.getSystemReportCheckTime(),
                    false);
            // set the last selectCalendar
            systemReport.setLastSelectCalendar(mapLasSelectedCalendar.get(systemReportCfg.getSystemReportName()));
            // put replaces any manager already stored under this name without stopping it.
            mapReports.put(systemReportCfg.getSystemReportName(), systemReport);
        }


        // start limit check
        if (systemReportCfg.getReportLimitCheckTime() > 0) {
            SystemReportManag systemReportLimit = new SystemReportManag(
                    systemReportCfg, systemReportCfg.getReportLimitCheckTime(), true);
            // set the last selectCalendar
            systemReportLimit.setLastSelectCalendar(mapLasSelectedCalendar.get(systemReportCfg.getSystemReportName() + "_limit"));
            mapReports.put(systemReportCfg.getSystemReportName() + "_limit", systemReportLimit);
        }

    }

    /**
     * @param reportname
     * @return true if a report with this name is configured
     */
    public synchronized static boolean reportExists(String reportname) {

        // Looks only at the configuration, not at mapReports, so it is also true for reports that
        // run on another host.
        return SystemReportDeviceCfg.getInstance().getAllSysReports().containsKey(reportname);
    }

    /**
     * checks whether this host (and instance) is in the configured hosts
     * 
     * @param log
     * @param hosts comma separated hosts, optionally as host=instance
     * @param what
     * @return true if it should be started here
     */
    public static boolean shouldStart(ArchiveLogMessage log, String hosts, String what) {
        // check also the running hosts
        if (hosts != null && hosts.length() > 0) {
            boolean instancematch = false;
            boolean shouldStart = false;

            String[] runningHosts = hosts.split(",");
            for (int i = 0; i < runningHosts.length; i++) {
                // Entries are split on commas only; an entry without "=" is compared without
                // trimming, so " srv2" does not match a host named srv2.
                String host = runningHosts[i];

                // check the instance or not
                String instance = null;

                // extract the cfg hosts
                if (host.indexOf("=") != -1) {
                    instance = host.substring(host.indexOf("=") + 1, host.length()).trim();
                    host = host.substring(0, host.indexOf("=")).trim();
                    if (instance.equalsIgnoreCase(runningInstance)) {
                        instancematch = true;
                    } else {
                        instancematch = false;
                    }
                    System.out.println("#SystemReportManag# shouldStart " + what + " runningInstance found :" + instance
                            + " on host :" + host + ", instancematch:" + instancematch);
                } else {
                    instancematch = true;
                }

                // The first entry whose host matches ends the loop, so instancematch then belongs
                // to that entry. For "srv1=node1,srv2" on host srv1 with instance node2, the first
                // entry matches with instancematch false and the method returns false; on host
                // srv2 the second entry matches with instancematch true and it returns true.
                if (host.equalsIgnoreCase(SystemReportManag.getHostName())) {
                    shouldStart = true;
                    // have to break here !!!!
                    break;

                }
            }
            if (!shouldStart | !instancematch) {
                System.out.println("#SystemReportManag# shouldStart " + what + "  not configured for this host : "
                        + SystemReportManag.getHostName() + ", instance :"
                        + runningInstance + ", cfgHosts :" + hosts + ", ..... do not start ...");
                // do not start -> not in the runningHosts
                return false;
            } else {
                System.out.println("#SystemReportManag# shouldStart " + what + "  IS CONFIGURED for this host : "
                        + SystemReportManag.getHostName() + ", instance :"
                        + runningInstance + ", cfgHosts :" + hosts + ", ..... START ...");
            }
        }
        return true;

    }

    /**
     * @param log
     * @param reportname
     * @param limitCheck
     * @throws Exception
     */
    public synchronized static void runExtSysReport(ArchiveLogMessage log,
            String reportname, boolean limitCheck)
            throws Exception {

        // Limit checks are registered under the name plus "_limit", so the same report name
        // reaches either manager depending on the flag.
        String reportName = limitCheck ? reportname + "_limit" : reportname;
        log.addInfo("SystemReportManag runExtSysReport: " + reportName);

        SystemReportManag sysRepManag = mapReports.get(reportName);

        if (sysRepManag == null) {
            log.addInfo("SystemReportManag runExtSysReport: " + reportName
                    + " no manager found -> report from other node... try to get  SystemReportCfg ..");
            // get the SystemReportCfg from SystemReportDeviceCfg
            SystemReportCfg cfg = SystemReportDeviceCfg.getInstance().getAllSysReports().get(reportname);
            if (cfg == null) {
                throw new Exception("SystemReportManag.runExtSysReport reportCFG not found :" + reportName + "");
            } else {
                log.addInfo("SystemReportManag.runExtSysReport report not found :" + reportName + " .. create SystemReportManag");

                // here we create a corresponding SystemReportManag
                // this must be NOT persisten !!!!!
                sysRepManag = new SystemReportManag(cfg, cfg.getSystemReportCheckTime(), limitCheck);

            }
        }

        log.addInfo("SystemReportManag runExtSysReport hash: " + sysRepManag.hashCode()
                + " , sysRepManag.reportRunning: " + sysRepManag.reportRunning);

        if (sysRepManag.td != null) {
            log.addInfo("SystemReportManag runExtSysReport : " + reportName + " Thread NOT null -> report from my node ...");
            // reportRunning is true only inside report(), so a request that arrives during a run
            // is only logged.
            if (!sysRepManag.reportRunning) {
                log.addInfo("SystemReportManag runExtSysReport : " + reportName + " not running .... start ...");
                if (limitCheck) {
                    // interrupting the sleep of the limit thread starts the limit check
                    sysRepManag.td.interrupt();
                } else {
                    // The normal thread only sleeps again after an interrupt, because its report
                    // call sits after the sleep it leaves. The report therefore runs here, on the
                    // caller's thread, and the interrupt restarts the thread's full interval.
                    sysRepManag.td.interrupt();
                    // and we start it now - call the sysReportManag directly
                    sysRepManag.report(sysRepManag.sleepMin * 60000, log);
                }
            } else {
                log.addInfo("SystemReportManag runExtSysReport : " + reportName + " is running !!! do not start ...");
            }
        } else {
            log.addInfo("SystemReportManag runExtSysReport : " + reportName
                    + " Thread IS null -> report from other node ...");
            // we do not have a Thread -> the report is from another node !!!!!!!!! start it
            sysRepManag.report(sysRepManag.sleepMin * 60000, log);
        }

    }

    /**
     * start all
     * 
     * @throws Exception
     */
    public synchronized static void startAll(ArchiveLogMessage log) throws Exception {
        //first start the SysMonitor
        SysMonitor.getInstance().start(log,
                SystemReportDeviceCfg.getInstance().isRunMemMonitor(),
                SystemReportDeviceCfg.getInstance().isRunLoadAvgMonitor());

        //then all system reports
        startAllSystemReports(log);

        //then SysReportDaemon
        SysReportDaemon.getInstance().start(log);

    }

    /**
     * stop all
     * 
     * @throws Exception
     */
    public synchronized static void stopAll(ArchiveLogMessage log) throws Exception {
        // Shuts down in the same order as startAll: monitor, reports, daemon.
        SysMonitor.getInstance().stop(log);

        stopAllSystemReports(log);

        SysReportDaemon.getInstance().stop(log);
    }

    /**
     * start all system reports
     * 
     * @throws Exception
     */
    public synchronized static void startAllSystemReports(ArchiveLogMessage log) throws Exception {

        // Every configured report passes through addSystemReport, which may skip it for this host
        // or throw and end the whole start.
        HashMap<String, SystemReportCfg> listAllRep = SystemReportDeviceCfg.getInstance().getAllSysReports();

        Iterator it = listAllRep.keySet().iterator();
        // Runs by size with a single iterator, so each key is visited exactly once.
        for (int i = 0; i < listAllRep.size(); i++) {
            addSystemReport(listAllRep.get(it.next().toString()), log);
        }

        log.addInfo("try to start all SystemReport  size = " + mapReports.size());
        // Cleared only after every manager has taken its saved calendar in addSystemReport.
        mapLasSelectedCalendar.clear();
        it = mapReports.keySet().iterator();
        while (it.hasNext()) {
            String reportname = it.next().toString();
            SystemReportManag systemReport = mapReports.get(reportname);
            log.addInfo("try to start SystemReport ..." + reportname + ", is limit :" + systemReport.limitCheck);
            // start returns early if this manager is already running.
            systemReport.start(log);
        }
    }

    /**
     * stop all running system reports
     */
    public synchronized static void stopAllSystemReports(ArchiveLogMessage log) {

        log.addInfo("try to stop all SystemReport   size = " + mapReports.size());
        Iterator it = mapReports.keySet().iterator();
        while (it.hasNext()) {
            String reportname = it.next().toString();
            log.addInfo("try to stop SystemReport ..." + reportname);
            SystemReportManag systemReport = mapReports.get(reportname);

            // Each manager is stopped before its calendar is saved; the saved value is whatever
            // the manager holds at that moment.
            systemReport.stop(log);
            mapLasSelectedCalendar.put(reportname, systemReport.getLastSelectCalendar());
        }
        // clear the hash !!!!
        mapReports.clear();
    }


    public synchronized void stop(ArchiveLogMessage log) {
        log.addFine("try to stop SystemReport !!!" + systemReportCfg.getSystemReportName());
        running = false;
        if (td != null) {
            // Wakes the thread from its sleep so it sees running as false and leaves the loop
            // without waiting out the interval.
            td.interrupt();
        }
        log.addInfo("SystemReport stoped !!!");
    }

    /**
     * Used by the worker threads and the static reload call, which have no ArchiveLogMessage of
     * their own.
     */
    private static Category sysLog = Category.getInstance("spirit.sysreport.SysReport");

    public synchronized void start(ArchiveLogMessage log) {
        // Guards against starting a second thread on the same manager; after stop, running is
        // false and a new thread is created.
        if (running) {
            log.addInfo("SystemReport already running !!!" + systemReportCfg.getSystemReportName());
            return;
        }
        running = true;

        td = new Thread() {

            @Override
            public void run() {

                try {
                    // Fixed ten-second delay before the first cycle; an interrupt here is printed
                    // and the loop starts at once.
                    sleep(10000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                while (running) {
                    if (limitCheck) {
                        sysLog.info("!!!!!!!!!!!!!!!!! start systemreport for limit !!!!!!!!!!!!!!!!!");
                        // Each limit cycle gets its own log message, which is written in finally
                        // whether or not the report failed.
                        ArchiveLogMessage logI = new ArchiveLogMessage(Action.SYSTEM_REPORT, "do limitCheck for :"
                                + systemReportCfg.getSystemReportName(), "SpiritSystemReport");
                        try {
                            // report is called before the sleep, so the limit check runs right
                            // after startup and then once per interval.
                            report(sleepMin * 60000, logI);
                        } catch (Exception e) {
                            logI.addError("SystemReportManag error limitCheck :" + systemReportCfg.getSystemReportName(), e);
                        } finally {
                            logI.log();
                        }

                        try {
                            // sleepMin (minutes) times 60000 is int arithmetic, so it must stay
                            // at or below 35791 to avoid overflow.
                            sleep(sleepMin * 60000);
                        } catch (InterruptedException e) {
                            // An interrupt from stop or runExtSysReport ends the sleep early; the
                            // loop then re-checks running.
                            sysLog.info("SystemReportManag limitCheck interrupted");
                        }
                    } else {
                        sysLog.info("!!!!!!!!!!!!!!!!! start systemreport normal !!!!!!!!!!!!!!!!!");
                        ArchiveLogMessage logI = null;
                        try {
                            sysLog.info(" systemreport normal start sleep :" + sleepMin * 60000);
                            // The normal report waits the full interval first, so nothing is sent
                            // until one interval after startup.
                            sleep(sleepMin * 60000);
                            sysLog.info(" systemreport normal end sleep :" + sleepMin * 60000);
                            // Created only after the sleep, so an interrupt during the sleep
                            // leaves logI null and finally writes nothing.
                            logI = new ArchiveLogMessage(Action.SYSTEM_REPORT,
                                    "do report for :" + systemReportCfg.getSystemReportName());
                            sysLog.info(" systemreport normal start report ");
                            report(sleepMin * 60000, logI);
                            sysLog.info(" systemreport normal end report ");
                        } catch (InterruptedException e) {
                            sysLog.info("SystemReportManag normal interrupted");
                        } catch (Exception e) {
                            if (logI != null) {
                                logI.addError("error SystemReport " + systemReportCfg.getSystemReportName(), e);
                            } else {
                                // Without logI, an error can only come from before the log message
                                // existed, so it goes to standard error.
                                e.printStackTrace();
                            }
                        } finally {
                            if (logI != null) {
                                logI.log();
                            }
                        }
                    }
                }
            }
        };
        td.start();
        log.addInfo("SystemReport started " + systemReportCfg.getSystemReportName());
    }

    /**
     * Have to split report from start, because we case here this report independ from the thread running ....
     * 
     * @param sleep
     * @param log
     * @throws Exception
     */
    private void report(long sleep, ArchiveLogMessage log) throws Exception {
        try {
            // The flag is reset in finally, so an exception from doXmlReport cannot leave the
            // manager marked as running and block later on-demand requests.
            this.reportRunning = true;
            log.addInfo("SystemReport reportRunning :" + this.reportRunning);
            // sendMail is always true on this path; only direct callers of doXmlReport can build
            // the document without mailing it.
            doXmlReport(log, sleep, true);
        } finally {
            this.reportRunning = false;
            log.addInfo("SystemReport reportRunning :" + this.reportRunning);
        }

    }

    /**
     * Instance field shared by every doXmlReport call on this manager, used for the human-readable
     * date attribute next to the millisecond one.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");

    /**
     * do the reports and send it...
     * 
     * @param log
     * @param sleep
     * @param sendMail
     * @throws Exception
     */
    public Document doXmlReport(ArchiveLogMessage log, long sleep,
            boolean sendMail) throws Exception {
        long startAll = System.currentTimeMillis();
        Document _xml = null;

        // init the xml report
        DocumentBuilderFactory factory = DocumentBuilderFactoryImpl.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        _xml = builder.newDocument();

        try {
            // create the root elem
            Element elem = _xml.createElement("SysReport");
            elem.setAttribute("hostName", hostName);
            // Looked up again on each call instead of using hostAddr; a failing lookup ends the
            // report with an exception.
            elem.setAttribute("hostAdr", InetAddress.getLocalHost().getHostAddress());
            elem.setAttribute("date", sdf.format(Calendar.getInstance().getTime()));

            elem.setAttribute("dateMil", Calendar.getInstance().getTimeInMillis() + "");

            // Each version attribute is set on its own try, so a failure leaves only that
            // attribute out and the report goes on.
            try {
                elem.setAttribute("archiveVersion", getArchiveVersion(log));
            } catch (Exception e) {
                log.addError("ErrorGetArchVersion..", e);
            }

            try {
                elem.setAttribute("ehrVersion", getEHRVersion(log));
            } catch (Exception e) {
                log.addError("ErrorGetEHRVersion..", e);
            }

            try {
                elem.setAttribute("sysReportVersion", getSysReportVersion(log));
            } catch (Exception e) {
                log.addError("ErrorGetSysReportVersion..", e);
            }

            // settings for the sysRep
            Element elemRepSettings = _xml.createElement("SysReportSettings");
            elemRepSettings.setAttribute("name", systemReportCfg.getSystemReportName());
            elemRepSettings.setAttribute("limitCheck", limitCheck + "");
            elem.appendChild(elemRepSettings);

            // collect the done events
            int doneCnt = 0;

            // check the systemReport
            if (systemReportCfg.getCntReports() != null) {
                long start = System.currentTimeMillis();
                Element elemCntReports = _xml.createElement("CntReports");
                // check with the ReportCntChecks
                for (int i = 0; i < systemReportCfg.getCntReports().length; i++) {
                    boolean done =
                            new ReportCntChecks().writeToXml(_xml, elemCntReports, limitCheck, systemReportCfg.getCntReports()[i], log);
                    if (done) {
                        doneCnt++;
                    }
                }
                // doneCnt holds only count-report results at this point, so the container is added
                // only if one of these checks wrote into it.
                if (doneCnt > 0) {
                    // add the elem only if doneCnt > 0
                    elem.appendChild(elemCntReports);
                }
                log.info("SystemReportManager all count reports (" + systemReportCfg.getCntReports().length + ") done in :"
                        + (System.currentTimeMillis() - start) + " - doneCount :" + doneCnt);
            }

            // check SysMon
            if (systemReportCfg.isDoSysMonitorReport()) {
                long start = System.currentTimeMillis();
                // Unlike the count reports, the monitor writes directly under the root element.
                boolean done = SysMonitor.getInstance().writeToXml(_xml, elem, limitCheck, log);
                if (done) {
                    doneCnt++;
                }
                log.info("SystemReportManager SysMonitor report done in :" + (System.currentTimeMillis() - start) + " - done :" + done
                        + " - doneCount :" + doneCnt);
            }


            // check with XmlReportLOGCheck
            if (systemReportCfg.getReportLogCheckCfgs() != null) {
                ReportLogCheckCfg[] settings = systemReportCfg.getReportLogCheckCfgs();
                // for all settings in one report
                for (int i = 0; i < settings.length; i++) {
                    // Each log check has its own try, so one failure is logged and the remaining
                    // settings still run. The index i is passed to the check along with this
                    // manager and the sleep value.
                    try {
                        log.addInfo("start new XmlReportLogCheck ...." + settings[i].getLogReportName());
                        long start = System.currentTimeMillis();

                        XmlReportLOGCheck logCheck = new XmlReportLOGCheck(settings[i], this, sleep, log, i);
                        boolean done = logCheck.doReport(_xml, elem, limitCheck, log);
                        if (done) {
                            doneCnt++;
                        }

                        log.addInfo("end XmlReportLogCheck :" + settings[i].getLogReportName() + ", isDone :" + done + ", in :"
                                + (System.currentTimeMillis() - start));
                    } catch (Exception e) {
                        log.addError("Error XmlReportLogCheck :", e);
                    }
                }
            }


            // check with XmlReportFQCheck
            if (systemReportCfg.getReportFQCheckCfgs() != null) {
                ReportFQCheckCfg[] settings = systemReportCfg.getReportFQCheckCfgs();
                // for all settings in one report
                for (int i = 0; i < settings.length; i++) {
                    try {

                        log.addInfo("start new XmlReportFQCheck ...." + settings[i].getReportName());
                        long start = System.currentTimeMillis();

                        XmlReportFQCheck fqReport = new XmlReportFQCheck(settings[i], this, log, i);
                        boolean done = fqReport.doReport(_xml, elem, limitCheck);
                        if (done) {
                            doneCnt++;
                        }

                        log.addInfo("end XmlReportFQCheck :" + settings[i].getReportName() + ", isDone :" + done + ", in :"
                                + (System.currentTimeMillis() - start));
                    } catch (Exception e) {
                        log.addError("Error XmlReportFQCheck :", e);
                    }
                }
            }

            if (systemReportCfg.getSpaceKeeperSettings() != null) {
                // done with spaceKeeper
                SpaceKeeperSettings[] settings = systemReportCfg.getSpaceKeeperSettings();
                // for all settings in one report
                for (int i = 0; i < settings.length; i++) {
                    try {

                        log.addInfo("start new XmlReportFSCheck ...." + settings[i].getUsedStoreContainer().getSeriesContainerName());
                        long start = System.currentTimeMillis();

                        XmlReportFSCheck fsCheck = new XmlReportFSCheck(
                                settings[i], this, log, i);
                        boolean done = fsCheck.doReport(limitCheck, _xml, elem);
                        if (done) {
                            doneCnt++;
                        }

                        log.addInfo("end XmlReportFSCheck :" + settings[i].getUsedStoreContainer().getSeriesContainerName() + ", isDone :"
                                + done + ", in :"
                                + (System.currentTimeMillis() - start));
                    } catch (Exception e) {
                        log.addError("Error XmlReportFSCheck :", e);
                    }
                }
            }

            // do the root append
            _xml.appendChild(elem);


            // send the email only if something was done !!!!
            if (sendMail && doneCnt > 0) {
                log.info("SystemReportManag '" + doneCnt + "' types of reports done in: " + (System.currentTimeMillis() - startAll)
                        + " ... start send ...");
                // Recipients come from getReportTxtEmails, which addSystemReport requires to be
                // non-null before any scheduled manager exists.
                SysReportHandler.handleSend(log, systemReportCfg.getReportTxtEmails(), _xml,  null);
            } else {
                log.info("SystemReportManag '" + doneCnt + "' types of reports done in: "
                        + (System.currentTimeMillis() - startAll) + " ... do not send ! sendMail: " + sendMail);
            }

        } finally {
            try {
                log.info("SystemReportManag all done in: " + (System.currentTimeMillis() - startAll));
            } catch (Exception e) {
                log.addError("Error DtoConnect remove ...", e);
            }
        }
        return _xml;
    }

    /**
     * @param name
     * @param log
     * @return
     * @throws Exception
     */
    public StringBuffer getHtml(String name, ArchiveLogMessage log) throws Exception {
        // Lines are joined without separators and empty lines are dropped, so a template with
        // lines "a", "" and "b" yields "ab".
        InputStream in = getInput(name);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuffer sb = new StringBuffer();
        try {
            String str = "";
            while (str != null) {
                str = reader.readLine();
                if (str != null && str.length() > 0) {
                    sb.append(str);
                }
            }
        } catch (Exception e) {
            log.addError("Error getHtml", e);
        } finally {
            // Closes the reader and then the underlying stream; a failure while closing is logged,
            // and the text read so far is still returned.
            try {
                reader.close();
                in.close();
            } catch (Exception e) {
                log.addError("Error BufferedReader close : ", e);
            }
        }
        return sb;
    }

    /**
     * the edited file from mailEdit if it exists, otherwise the class resource
     * 
     * @param name
     * @return
     * @throws Exception
     */
    private InputStream getInput(String name) throws Exception {
        // A file under SysReport/mailEdit overrides the packaged resource of the same name.
        File f = new File(mailEdit, name);
        if (!f.exists()) {
            // Creates the mailEdit directories so an edited copy can be placed there later.
            f.getParentFile().mkdirs();
            // Class.getResourceAsStream resolves a name without a leading slash relative to this
            // class's package.
            return this.getClass().getResourceAsStream(name);
        }
        return new FileInputStream(f);
    }

    public String getArchiveVersion(ArchiveLogMessage log) throws Exception {
        // With no FQ URL configured, the version is the same placeholder the other version getters
        // return.
        if (SystemReportDeviceCfg.getInstance().getFqUrl() == null || SystemReportDeviceCfg.getInstance().getFqUrl().length() == 0) {
            return "not available";
        }
        long start = System.currentTimeMillis();
        String u = SystemReportDeviceCfg.getInstance().getFqUrl() + "/SpiritWADO/wado?requestType=Archive&contentType=archive/version";
        log.addInfo("SystemReportManag getArchiveVersion from : " + u);
        byte[] data = SysReportHandler.sendHttp("SysRepManag-getArchVersion", u, log);
        // The response bytes are decoded with the platform default charset.
        String version = new String(data);
        log.addInfo("SystemReportManag getArchiveVersion: '" + version + "' in: " + (System.currentTimeMillis() - start));
        return version;
    }

    public String getEHRVersion(ArchiveLogMessage log) throws Exception {
        return "not available";
    }

    public String getSysReportVersion(ArchiveLogMessage log) throws Exception {
        return new String("not available");
    }

    public static void main(String[] args) {
    }

    public Calendar getLastSelectCalendar() {
        return lastSelectCalendar;
    }

    public void setLastSelectCalendar(Calendar lastSelectCalendar) {
        this.lastSelectCalendar = lastSelectCalendar;
    }

    public static File getMailTmp() {
        return mailTmp;
    }

    public static String getHostName() {
        return hostName;
    }

    public static String getHostAddr() {
        return hostAddr;
    }

}
