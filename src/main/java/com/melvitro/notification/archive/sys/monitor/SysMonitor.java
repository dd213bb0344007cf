/*
 * Samples JVM heap, memory-pool and garbage-collector figures, and optionally the system load
 * average, on a background thread, and renders the collected series as a SysMonitor XML element.
 * One shared instance holds a SysMonitorData. start reads that data from a cache file and launches
 * a loop that calls handleStat every sleepSec seconds. stop ends the loop and writes the data back
 * to the file. The memory and GC updates in handleStat and every read of the series in writeToXml
 * happen while holding syncObj. writeToXml also works when start was never called and reports
 * whatever data is held.
 */
package com.melvitro.notification.archive.sys.monitor;

import com.lanbelor.xds.codes.mapping.ArchiveCodeMapper;
import com.melvitro.archive.config.systemreport.SystemReportDeviceCfg;
import com.melvitro.archive.log.ArchiveLogMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SysMonitor implements Serializable{

    private static final long serialVersionUID = 3475269304354605956L;

    /**
     * Sampling thread created by start; stop interrupts it so a pending sleep ends at once.
     */
    private Thread td;

    /**
     * Loop condition of the sampling thread: start sets it true, stop sets it false, and start
     * checks it so it does not launch a second thread.
     */
    private boolean running = false;
    
    /**
     * Pause between sampling rounds in seconds; with a load sample every sixth round, the load is
     * read about once a minute.
     */
    private int sleepSec = 10;

    /**
     * Created lazily by getInstance.
     */
    private static SysMonitor instance = null;

    private RuntimeMXBean rmbean;
    private MemoryMXBean mmbean;
    private List<MemoryPoolMXBean> pools;
    private List<GarbageCollectorMXBean> gcmbeans;
    
    /**
     * Lock that keeps the sampling thread and writeToXml from working on the same series at once.
     */
    private Object syncObj = new Object();

    private SysMonitorData monitorData = new SysMonitorData();

    /**
     * Both flags come from the most recent start call and are read again by handleStat on every
     * round.
     */
    private boolean runMemMonitor = false;
    private boolean runLoadAvgMonitor = false;

    private static Category sysLog = Category.getInstance("spirit.sysmonitor.SysMonitor");

    /**
     * Last load average parsed by handleStat; stays 0 until the first successful load sample.
     */
    private float lastLoad = 0;

    /**
     * Private, so callers go through getInstance. The pool and collector lists are fetched once,
     * so handleStat walks the same beans on every round.
     */
    private SysMonitor()
    {
        rmbean = ManagementFactory.getRuntimeMXBean();
        mmbean = ManagementFactory.getMemoryMXBean();
        pools = ManagementFactory.getMemoryPoolMXBeans();
        gcmbeans = ManagementFactory.getGarbageCollectorMXBeans();
    }

    /**
     * @param monitorData the monitorData to set
     */
    public void setMonitorData(SysMonitorData monitorData) {
        // Replaces the whole data set; handleStat reads the field on each round, so the next round
        // writes into the new object.
        this.monitorData = monitorData;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SysMonitor getInstance(){
        if (instance == null)
            instance = new SysMonitor();

        return instance;
    }
    
    public synchronized void stop(ArchiveLogMessage log) {
        log.addFine("# SysMonitor.stop -> try to stop SysMonitor !!!");

        // running is cleared before the interrupt, so the loop exits once the sleep returns
        // instead of starting another round.
        running = false;
        if (td != null)
            td.interrupt();
        
        log.addInfo("# SysMonitor.stop -> SystemReport stoped !!!");
        
        // A failed write is only logged, so stop still finishes.
        try {
            writeMonitorInfo(log);
            
            
        } catch ( Exception e) {
            log.addError("# SysMonitor.stop -> Error writeMonitorInfo " + e.getMessage(),e);
        }
    }
    
    /**
     * Cache directory, resolved once when the class is loaded and shared by writeMonitorInfo and
     * readMonitorInfo.
     */
    private static File dir =  ArchiveCodeMapper.instance().getPropDir("sysMonitorInfo", "sysMonitorInfo", true);
    
    
    private void writeMonitorInfo(ArchiveLogMessage log)  throws Exception{
        // mkdir creates only the last directory level and does nothing if it already exists.
        dir.mkdir();
        
        log.addInfo("# SysMonitor.writeMonitorInfo ->  SpiritSysMonitor.cache to disc :" + dir.getAbsolutePath());

        // Clearing each GC holder's baseline means that, after the cache is read back, the first
        // GC sample sets a new baseline instead of subtracting counters taken in this run.
        Iterator<String>it = monitorData.mapMemGc.keySet().iterator();
        while (it.hasNext()) {
            MonitorHolder holder = monitorData.mapMemGc.get(it.next());
            holder.setExtObj(null);            
        }
        
        long start = System.currentTimeMillis();
        // Overwrites any earlier cache file with the current data set.
        ObjectOutputStream objOut = new ObjectOutputStream(new FileOutputStream(new File(dir,"SpiritSysMonitor.cache")));
        objOut.writeObject(monitorData);
        objOut.close();
        log.addInfo("# SysMonitor.writeMonitorInfo -> SpiritSysMonitor.cache done in :" + (System.currentTimeMillis() - start));
    }
    
    
    /**
     * Replaces monitorData with the deserialized object; when no cache file exists, the current
     * data is kept.
     */
    private void readMonitorInfo(ArchiveLogMessage log)  throws Exception{
        dir.mkdir();
        File ff = new File(dir,"SpiritSysMonitor.cache");

        log.addInfo("# SysMonitor.readMonitorInfo -> SpiritSysMonitor.cache from disc :" + ff.getAbsolutePath() + ", exists :" + ff.exists());
        
        if (!ff.exists())
            return;
        
        long start = System.currentTimeMillis();
        ObjectInputStream objIn = new ObjectInputStream(new FileInputStream(ff));
        monitorData = (SysMonitorData)objIn.readObject();
        objIn.close();
        
        log.addInfo("# SysMonitor.readMonitorInfo -> SpiritSysMonitor.cache done in :" + (System.currentTimeMillis() - start));
    }
    
    /**
     * Does nothing if both flags are false. The flags are stored before the running check, so
     * calling start again while running changes which series are sampled without starting a second
     * thread.
     */
    public synchronized void start(ArchiveLogMessage log, boolean runMemMonitor,boolean runLoadAvgMonitor) {
        
        log.addInfo("# SysMonitor.start -> try to start SysMonitor ...");

        if ((!runMemMonitor) & (!runLoadAvgMonitor)) {
            log.addInfo("# SysMonitor.start ->  runMemMonitor & runLoadAvgMonitor are FALSE do not start Thread !!!");
            return;
        }

        this.runLoadAvgMonitor = runLoadAvgMonitor; 
        this.runMemMonitor = runMemMonitor; 
        
        if (running)
        {
            log.addInfo("# SysMonitor.start ->  already running !!!");
            return;
        }

        log.addInfo("# SysMonitor.start ->  SysMonitor ... is not running .. start !");

        // A missing or unreadable cache is only logged, and sampling then starts from the data
        // already held.
        try {
            readMonitorInfo(log);            
        } catch ( Exception e) {
            log.addError("# SysMonitor.start -> SysMonitor Error readMonitorInfo " + e.getMessage(),e);
        }
        
        running = true;
        
        td = new Thread() {
            
            public void run() {

                // Starts at 5 so the first increment gives 6 and the very first round samples the
                // load. handleStat returns 0 after a load sample, so the load is read on rounds 1,
                // 7, 13 and so on.
                int cnt = 5;
                
                while (running) {

                    cnt++;
                    
                    cnt = handleStat(cnt);

                    try {
                        sleep(sleepSec*1000);                        
                    } catch (InterruptedException e) {
                        sysLog.info("interrupted ...");
                    }
                }
            };
        };
        td.start();
    }
    
    
    /**
     * Takes one sample of each enabled series and returns the counter the loop carries on with.
     * Only a cntRun of 6 with load monitoring on triggers a load sample and a reset to 0. With
     * load monitoring off it always returns 0; otherwise the value comes back unchanged.
     */
    public int handleStat(int cntRun) {
        
        long allStop = System.currentTimeMillis();
        
        // Read once and used both for the stored series and for the log line.
        MemoryUsage hmu = mmbean.getHeapMemoryUsage();
        
        String poolMemLog = "";
        String gcLog = "";
        // One timestamp for every entry of this round keeps the series aligned.
        long time = System.currentTimeMillis();

        synchronized(syncObj) {
            if (runMemMonitor) {
                monitorData.monitorMem.addEntry( hmu.getUsed(), time);
                monitorData.monitorCommitted.addEntry(hmu.getCommitted(), time);

                for (MemoryPoolMXBean p:pools) {
                    
                    String name = p.getName();
                    long used = p.getUsage().getUsed();
                    
                    getMonitorHolderForPool(name).addEntry(used,time);
                    
                    // Pool text is only built when command logging is on, so otherwise it stays
                    // empty.
                    if (SystemReportDeviceCfg.getInstance().getCmdlogL() > 0)
                        poolMemLog += name + ":" + Monitor.toMem(used) + ", ";
                }

                for (GarbageCollectorMXBean gc:gcmbeans) {

                    long allTime = gc.getCollectionTime();
                    long cnt = gc.getCollectionCount();

                    MonitorHolder mh = getMonitorHolderForGc(gc.getName());
                    
                    // first sample only records the baseline
                    if (mh.getExtObj() == null) {
                        // The baseline keeps the collector's cumulative count and time, and a 0
                        // entry gives the series a point for this round.
                        mh.setExtObj(monitorData.new GCValuesHolder(cnt,allTime));
                        mh.addEntry(0L, time);
                        continue;
                    }
                    
                    SysMonitorData.GCValuesHolder gh = (SysMonitorData.GCValuesHolder)mh.getExtObj();
                    
                    // Collection time spent since the previous round: a cumulative 1500 ms now
                    // against 1200 ms last round stores 300.
                    long tUsed =  (allTime - gh.lastGcCheckAllTime);

                    mh.addEntry(tUsed,time);
                    
                    // The count is kept up to date, but only the time difference is stored in the
                    // series.
                    gh.lastGcCheckCnt = cnt;
                    gh.lastGcCheckAllTime = allTime;
                    
                    if (SystemReportDeviceCfg.getInstance().getCmdlogL() > 0)
                        gcLog += gc.getName() + ":" + tUsed + ".ms, ";
                }
            }
        }

        String dataUpT = "";
        if (runLoadAvgMonitor) {
            
            if (cntRun == 6) {

                try {
                    String []data = UpTimeProc.runUpTimeExec(SystemReportDeviceCfg.getInstance().isLoadAvgWithSo());
                    dataUpT =  "UP since :" + data[0] + ", ";
                    // The load is scaled by 100 so it can be stored as a long: "0.75" becomes 75.
                    long l = (long)(new Double(data[1])*100);
                    
                    lastLoad = new Float(data[1]);
                    
                    monitorData.monitorLoad.addEntry(l,time);
                    
                } catch (Exception e) {
                    // On failure no load entry is stored this round, and the counter is still
                    // reset below, so the next attempt comes six rounds later.
                    e.printStackTrace();
                }

                cntRun = 0;
             }
        }
        else
            cntRun = 0;

        if (SystemReportDeviceCfg.getInstance().getCmdlogL() > 0) {            
            // Logs only when this round produced pool, GC or load text.
            if (( (poolMemLog.length() > 0) | (gcLog.length() > 0) | (dataUpT.length() > 0)))
            {
                ThreadMXBean bean = ManagementFactory.getThreadMXBean();
                sysLog.info("" + dataUpT + "usedMem :" + Monitor.toMem(hmu.getUsed()) +
                        ", MPools(" + poolMemLog +
                        "), GCs(" + gcLog +
                        "), actThreadCnt :" + bean.getThreadCount() + 
                        ", peakThreadCnt :" + ManagementFactory.getThreadMXBean().getPeakThreadCount() +
                        ", done IN :" + (System.currentTimeMillis() - allStop));
            }
        }

        return cntRun;
    }

    public float getLastLoad() {
        return lastLoad;
    }
    
    /**
     * Returns the collector's holder and, on first use, creates it under the label "GC." plus the
     * name and registers it by name, so samples build up across rounds.
     */
    private MonitorHolder getMonitorHolderForGc(String gcname) {
        
        MonitorHolder holder = monitorData.mapMemGc.get(gcname);
        if (holder == null) {
            holder = new MonitorHolder("GC." + gcname);
            holder.setMonitors(gcname,new Monitor(false,  monitorData.amount,monitorData.firstStepTimePeriod,"sec",null));
            monitorData.mapMemGc.put(gcname, holder);
        }
        return holder;
    }
    
    /**
     * Same lazy lookup as for collectors, for memory pools under the label "MP." plus the pool
     * name.
     */
    private MonitorHolder getMonitorHolderForPool(String poolName) {
        
        MonitorHolder holder = monitorData.mapMemPool.get(poolName);
        if (holder == null) {
            holder = new MonitorHolder("MP." + poolName);
            holder.setMonitors(poolName,new Monitor(true,  monitorData.amount,monitorData.firstStepTimePeriod,"sec",null));
            monitorData.mapMemPool.put(poolName, holder);
        }
        return holder;
    }
    
    /**
     * Appends a SysMonitor element and returns true. When limitCheck is set, it returns false and
     * appends nothing unless heap use or load is over its error limit; warning limits alone never
     * cause output. Uptime is read fresh here, separately from the sampling thread.
     */
    public boolean writeToXml(Document doc,Element nodeParent,boolean limitCheck, ArchiveLogMessage log) {
        
        MemoryUsage hmu = mmbean.getHeapMemoryUsage();

        String []data = null;
        try {
            data = UpTimeProc.runUpTimeExec(SystemReportDeviceCfg.getInstance().isLoadAvgWithSo());
        } catch (Exception e) {
            // If uptime fails, data stays null: the load counts as 0 and the Load element gets no
            // uptime attributes.
            e.printStackTrace();
        }
        
        float m = hmu.getMax();
        float u = hmu.getUsed();
        
        // Heap use as a whole percent, truncated: with a max of 1024 MB and 300 MB used,
        // 100/1024*300 = 29.3 becomes 29.
        int presMemUsed = (int)(100/m*u);
        
        log.info("MAX  mem :" + m + " (" + (m/1024/1024) + ".mb)");
        log.info("USED mem :" + u + " (" + (u/1024/1024) + ".mb) - " + presMemUsed + "% - ErrorLimit is :" + 
                SystemReportDeviceCfg.getInstance().getMemErrorPercentage() + "%, WarnLimit is :" + SystemReportDeviceCfg.getInstance().getMemWarnPercentage() + "%");
        
        double actLoad = data != null ? new Double(data[1]) : 0;
        
        log.info("actLoad :" + actLoad + " - ErrorLimit is :" + 
                SystemReportDeviceCfg.getInstance().getLoadErrorLimit() +
                ", WarnLimit is :" + SystemReportDeviceCfg.getInstance().getLoadWarnLimit());
        
        // Strict comparisons, so a value exactly at a limit does not count as reached.
        boolean memErrorReached = presMemUsed > SystemReportDeviceCfg.getInstance().getMemErrorPercentage();
        boolean memWarnReached = presMemUsed > SystemReportDeviceCfg.getInstance().getMemWarnPercentage();
        boolean loadErrorReached = (actLoad > SystemReportDeviceCfg.getInstance().getLoadErrorLimit());
        boolean loadWarnReached = (actLoad > SystemReportDeviceCfg.getInstance().getLoadWarnLimit());
        
        log.info("memErrorReached :" + memErrorReached + 
                ", memWarnReached :"   +  memWarnReached + 
                ", loadErrorReached :" + loadErrorReached + 
                ", loadWarnReached :" +  loadWarnReached);
        
        if (limitCheck) {
            if ((!memErrorReached) && (!loadErrorReached)) {
                log.info("SysMonotor limit NOT reached" + 
                        " - memUsed :" + presMemUsed + "% - limit " + SystemReportDeviceCfg.getInstance().getMemErrorPercentage() + "%" +
                        " - actual Load :" + actLoad + " - limit is :" + SystemReportDeviceCfg.getInstance().getLoadErrorLimit());
                               
                return false;
            }
        }

        Element elemSysMonitor =  doc.createElement("SysMonitor");

        Element mem =  doc.createElement("Memory");

        // 2 means the error limit is exceeded, 1 the warning limit only, and 0 neither; the error
        // check comes first.
        if (memErrorReached)
            mem.setAttribute("limitReached", "2");
        else if (memWarnReached)
            mem.setAttribute("limitReached", "1");
        else 
            mem.setAttribute("limitReached", "0");
        
        
        Element memUsage =  doc.createElement("General");
        Element pools =  doc.createElement("MemPools");
        Element gc =  doc.createElement("GC");
        
        Element load = doc.createElement("Load");
        
        if (loadErrorReached)
            load.setAttribute("limitReached", "2");
        else if (loadWarnReached)
            load.setAttribute("limitReached", "1");
        else
            load.setAttribute("limitReached", "0");
        
        Element loadAvg = doc.createElement("LoadAvg");

        mem.setAttribute("used", Monitor.toMem(hmu.getUsed()));
        mem.setAttribute("max", Monitor.toMem(hmu.getMax()));
        mem.setAttribute("init", Monitor.toMem(hmu.getInit()));    
        mem.setAttribute("comm", Monitor.toMem(hmu.getCommitted())); 
        
        // data holds the text after "up", the parsed first load value and the raw load text, as
        // split by UpTimeProc.
        if (data != null) {
            load.setAttribute("upTime", data[0]);
            load.setAttribute("lastLoadMin", data[1]);
            load.setAttribute("lastLoad", data[2]);
        }
        
        synchronized(syncObj) {

            // These flags stay set on the shared monitors, so they also apply to later writes.
            monitorData.monitorMem.getMonitors().setWriteAvg( new Boolean(false));
            monitorData.monitorMem.getMonitors().setWriteMin( new Boolean(false));

            monitorData.monitorMem.writeToXml(doc,memUsage, true , true, true, "MemInfo");
            
            monitorData.monitorCommitted.writeToXml(doc,memUsage, false , true, false,"MemInfo");

            Iterator<String>it = monitorData.mapMemPool.keySet().iterator();
            while (it.hasNext()) {
                MonitorHolder holder = monitorData.mapMemPool.get(it.next());
                holder.writeToXml(doc,pools,false,true,false,"MemInfo");
            }
            
            it = monitorData.mapMemGc.keySet().iterator();
            while (it.hasNext()) {
                MonitorHolder holder = monitorData.mapMemGc.get(it.next());
                holder.writeToXml(doc,gc,false,true,false,"MemInfo");
            }

            monitorData.monitorLoad.getMonitors().setWriteAvg( new Boolean(false));
            monitorData.monitorLoad.getMonitors().setWriteMin( new Boolean(false));
            monitorData.monitorLoad.writeToXml(doc,loadAvg, true , true, true, "LoadInfo");
        }
        
        // Resulting tree: SysMonitor contains Memory (GC, MemPools, General) and Load (LoadAvg).
        mem.appendChild(gc);
        mem.appendChild(pools);
        mem.appendChild(memUsage);

        elemSysMonitor.appendChild(mem);
        elemSysMonitor.appendChild(load);
        load.appendChild(loadAvg);

        nodeParent.appendChild(elemSysMonitor);
        
        return true;
    }

    /**
     * @return the sysLog
     */
    public static Category getSysLog() {
        return sysLog;
    }
}
