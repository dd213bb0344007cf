/*
 * Samples JVM heap, memory-pool and garbage-collector figures and the system load average on a
 * background thread, logs a summary each tick, and keeps the collected history between runs.
 * getInstance hands out one shared monitor that owns a SysMonitorData. start reads the cached data
 * from disk, then launches a thread that calls handleStat every sleepSec seconds. stop clears
 * running, interrupts the sleep and writes the data back to disk. Network code feeds traffic and
 * connection counts through the add and increase methods, which record only while running is true,
 * so counts arriving before start or after stop are dropped.
 */
package com.lanbelor.netty.server.monitoring.sys;

import com.lanbelor.netty.server.SNettySrv;
import com.lanbelor.xds.codes.mapping.ProxyCodeMapper;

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
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class SysMonitor implements Serializable{
	
	private static final long serialVersionUID = 3475269304354605956L;

	/**
	 * Sampling thread created by start; stop interrupts it to cut the current sleep short.
	 */
	private Thread td;
	
	private boolean running = false;
	
	/**
	 * Seconds between ticks; with the load sampled every sixth tick this gives one load reading
	 * per minute.
	 */
	private int sleepSec = 10;
	
	private static SysMonitor instance = null;
	
	private RuntimeMXBean rmbean;
	
	private MemoryMXBean mmbean;
	
	private List<MemoryPoolMXBean> pools;
	
	private List<GarbageCollectorMXBean> gcmbeans;
	
	private Object syncObj = new Object();
	
	private SysMonitorData monitorData = new SysMonitorData();
	
	private boolean runMemMonitor = true;
	
	private boolean runLoadAvgMonitor = false;
	
	private static Logger sysLog = Logger.getLogger(SNettySrv.class);
	
	/**
	 * 1-minute load average from the last uptime read, -1 until one succeeds; getLastLoad returns
	 * it while the monitor runs.
	 */
	private float lastLoad = -1f;
	
	/**
	 * Static, so getLastStat returns the latest report without an instance; null until the first
	 * tick.
	 */
	private static String lastStat = null;
	
	/**
	 * Number of currently open inbound connections, guarded by actOpenInputConnectionsSync and
	 * printed at the head of every report.
	 */
	private long actOpenInputConnections = 0;
	
	/**
	 * Chooses how UpTimeProc reads uptime: true uses DiskInfo.uptime, false runs the uptime
	 * command.
	 */
	private static boolean useUpTimeSo = false;
	
	/**
	 * Looks up the platform MXBeans once; the pool and GC lists are iterated on every tick.
	 */
	private SysMonitor() {
		rmbean = ManagementFactory.getRuntimeMXBean();
		mmbean = ManagementFactory.getMemoryMXBean();
		pools = ManagementFactory.getMemoryPoolMXBeans();
		gcmbeans = ManagementFactory.getGarbageCollectorMXBeans();
	}
	
	public void setMonitorData(SysMonitorData monitorData) {
		this.monitorData = monitorData;
	}
	
	/**
	 * Lazily creates the single monitor; synchronized so concurrent first calls cannot build two.
	 */
	public static synchronized SysMonitor getInstance() {
		if(instance == null) {
			instance = new SysMonitor();
		}
		return instance;
	}
	
	/**
	 * Clearing running before interrupting matters: the loop wakes from the interrupted sleep,
	 * sees false and exits. The history is then saved so the next start can resume it, and a
	 * failed write is only logged.
	 */
	public synchronized void stop() {
		sysLog.trace("# SysMonitor.stop -> try to stop SysMonitor !!!");		
		running = false;
		if(td != null) {
			td.interrupt();
		}		
		sysLog.info("# SysMonitor.stop -> SystemReport stoped !!!");
		try {
			writeMonitorInfo();
		} catch (Exception e) {
			sysLog.error("# SysMonitor.stop -> Error writeMonitorInfo "+e.getMessage(), e);
		}
	}
	
	/**
	 * Serializes monitorData into SpiritSysMonitor.cache inside the directory configured under
	 * SpiritSysMonitorDir, creating that directory first if needed.
	 */
	private void writeMonitorInfo() throws Exception {
		File f = ProxyCodeMapper.instance().getPropFile("SpiritSysMonitorDir", "sysMonitorCache");
		f.mkdir();
		sysLog.info("# SysMonitor.writeMonitorInfo ->  SpiritSysMonitor.cache to disc :" + f.getAbsolutePath());
		// Clearing the GC baselines makes the first sample after a restart record 0 and store
		// fresh totals, because the saved cumulative collection times belong to the previous JVM.
		Iterator<String> it = monitorData.mapMemGc.keySet().iterator();	
		while(it.hasNext()) {
			monitorData.mapMemGc.get(it.next()).setExtObj(null);
		}
	    long start = System.currentTimeMillis();    
	    ObjectOutputStream objOut = new ObjectOutputStream(new FileOutputStream(new File(f, "SpiritSysMonitor.cache")));
	    objOut.writeObject(monitorData);
	    objOut.close();
	    sysLog.debug("# SysMonitor.writeMonitorInfo -> SpiritSysMonitor.cache done in :" + ( System.currentTimeMillis() - start));
	}
	
	/**
	 * Replaces monitorData with the saved copy when the cache file exists; a missing file leaves
	 * the freshly built data in place.
	 */
	private void readMonitorInfo() throws Exception {
		File f = ProxyCodeMapper.instance().getPropFile("SpiritSysMonitorDir", "sysMonitorCache");
		f.mkdir();
		File ff = new File(f, "SpiritSysMonitor.cache");
		sysLog.debug("# SysMonitor.readMonitorInfo -> SpiritSysMonitor.cache from disc :" + 
				ff.getAbsolutePath() +", exists :"+ ff.exists());   		
		if(! ff.exists()) {
			return;
		}
	    long start = System.currentTimeMillis();    	    
		    ObjectInputStream objIn = new ObjectInputStream(new FileInputStream(ff));
		    monitorData = (SysMonitorData) objIn.readObject();
		    objIn.close();
		    sysLog.trace("# SysMonitor.readMonitorInfo -> SpiritSysMonitor.cache done in :" + 
		    		(System.currentTimeMillis() - start)); 
	}
	
	/**
	 * Updating the two flags before the running check means a call on a live monitor changes which
	 * samples the thread takes from its next tick on. A failed cache read is only logged, so the
	 * monitor still starts, with empty history.
	 */
	public synchronized void start(boolean runMemMonitor, boolean runLoadAvgMonitor) {
		sysLog.info("# SysMonitor.start -> try to start SysMonitor ...");		
		// Returns without starting when both flags are false, leaving the stored flags unchanged.
		if((!runMemMonitor & !runLoadAvgMonitor) == true) {
			sysLog.debug("# SysMonitor.start ->  runMemMonitor & runLoadAvgMonitor are FALSE do not start Thread !!!");
			return;
		}
		this.runLoadAvgMonitor = runLoadAvgMonitor;
		this.runMemMonitor = runMemMonitor;
		if(running) {
			sysLog.debug("# SysMonitor.start ->  already running !!!");
			return;
		}
		sysLog.debug("# SysMonitor.start ->  SysMonitor ... is not running .. start !");
		//trying to read last monitored memstat
		try {
			readMonitorInfo();
		} catch (Exception e1) {
			sysLog.error("# SysMonitor.start -> SysMonitor Error readMonitorInfo " + e1.getMessage(), e1);
		}
		// Set before the thread starts so its loop condition holds on the first check and the add
		// and increase calls begin recording.
		running = true; 
		td = new Thread() {
			public void run() {
				// The counter starts at 10, so the first handleStat call sees 11 and the first
				// load sample comes at 12, on the second tick.
				int cnt = 10;
				while (running) {
					cnt++;
					cnt = handleStat(cnt);					
					try {
						sleep(sleepSec * 1000);
					} catch (InterruptedException e) {						
						sysLog.info("interrupted ...");
					}
				}
			};
		};
		td.start();
	}
	
	/**
	 * Takes one sample of every enabled source, rebuilds lastStat and logs it, then returns the
	 * possibly reset counter for the next call.
	 */
	public int handleStat(int cntRun) {
		long time = System.currentTimeMillis();
		long allStop = System.currentTimeMillis();
		MemoryUsage hmu = mmbean.getHeapMemoryUsage();
		String poolMemLog = "";
		String gcLog = "";
		if(runMemMonitor) {
			monitorData.monitorMem.addEntry(hmu.getUsed(), time);
			monitorData.monitorCommitted.addEntry(hmu.getCommitted(), time);
			for (MemoryPoolMXBean p : pools) {
				String name = p.getName();
				long used = p.getUsage().getUsed();
					getMonitorHolderForPool(name).addEntry(used, time);
				poolMemLog += name+":"+Monitor.toMem(used) + ", ";
			}
			for (GarbageCollectorMXBean gc : gcmbeans) {
				long allTime = gc.getCollectionTime();
				long cnt = gc.getCollectionCount();
				MonitorHolder mh = getMonitorHolderForGc(gc.getName());
				// The first tick for a collector stores its cumulative count and time and records
				// 0. Later ticks record the milliseconds spent collecting since the previous tick,
				// e.g. totals of 1200 then 1500 record 300.
				if(mh.getExtObj() == null) {
					mh.setExtObj(monitorData.new GCValuesHolder(cnt, allTime));
					mh.addEntry(0, time);
				} else {
					SysMonitorData.GCValuesHolder gh = (SysMonitorData.GCValuesHolder) mh.getExtObj();
					long tUsed = allTime - gh.lastGcCheckAllTime;
					mh.addEntry(tUsed, time);
					gh.lastGcCheckCnt = cnt;
					gh.lastGcCheckAllTime = allTime;
					gcLog += gc.getName() + ":"+tUsed+ ".ms, ";
				}
			}
		}
		String dataUpT = "";
		// Load is read only when cntRun is a multiple of 6, i.e. every sixth tick, which is once a
		// minute at the 10-second interval; a failed read prints the trace and skips that sample.
		if(runLoadAvgMonitor && ( (cntRun % 6) == 0)) {
			try {
				String[] data = UpTimeProc.runUpTimeExec(useUpTimeSo);
				dataUpT = "UP since :"+data[0]+", ";
				// Stored as hundredths so the long-valued monitor keeps two decimals, e.g. "0.57"
				// becomes 57.
				long l = (long) (new Double(data[1]).doubleValue() * 100);
				lastLoad = (new Float(data[1])).floatValue();
				monitorData.monitorLoad.addEntry(l, time);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		lastStat = "SysMonitor ActOpenInputConnections :"+actOpenInputConnections + "\n";
		// Only when the counter equals exactly 6 is it reset to 0 and the committed and max heap
		// added to the line.
		if(cntRun == 6) {
			cntRun = 0;
			lastStat += dataUpT + "usedMem :" + Monitor.toMem(hmu.getUsed()) + ", MPools(" + poolMemLog + 
					"), GCs("+ gcLog +")  commited/max mem :" + Monitor.toMem(hmu.getCommitted()) + " / " + Monitor.toMem(hmu.getMax()) + " done IN :"+( System.currentTimeMillis() - allStop) +"\n";
		} else {
			lastStat += ""+dataUpT + "usedMem :" + Monitor.toMem(hmu.getUsed()) + ", MPools(" + poolMemLog + 
					"), GCs("+gcLog+") done IN :"+( System.currentTimeMillis() - allStop) +"\n";
		}
		// Each traffic holder prints its first level, then prints each deeper level only once that
		// level's first stats slot is filled.
		lastStat += "CONNECTIONS-IN :" + monitorData.connectionsIn.toString(true, new ConnectionsConverter()).trim()+"\n"; 
		if(monitorData.connectionsIn.getMonitors().getChild().getStats()[0] != null) {
			lastStat += "CONNECTIONS-IN :" + monitorData.connectionsIn.getMonitors().getChild().toString(true, new ConnectionsConverter()).trim()+"\n";
		}
		if(monitorData.connectionsIn.getMonitors().getChild().getChild().getStats()[0] != null) {
			lastStat += "CONNECTIONS-IN :" + monitorData.connectionsIn.getMonitors().getChild().getChild().toString(true, new ConnectionsConverter()).trim()+"\n";
		}
		lastStat += "CONNECTIONS-OUT :" + monitorData.connectionsOut.toString(true, new ConnectionsConverter()).trim()+"\n";		
		if(monitorData.connectionsOut.getMonitors().getChild().getStats()[0] != null) {
			lastStat += "CONNECTIONS-OUT :" + monitorData.connectionsOut.getMonitors().getChild().toString(true, new ConnectionsConverter()).trim()+"\n";
		}
		if(monitorData.connectionsOut.getMonitors().getChild().getChild().getStats()[0] != null) {
			lastStat += "CONNECTIONS-OUT :" + monitorData.connectionsOut.getMonitors().getChild().getChild().toString(true, new ConnectionsConverter()).trim()+"\n";
		}		
		lastStat += "INBOUND :" + monitorData.inboundMontior.toString(true, new TransferedConverter()).trim()+"\n";
		if(monitorData.inboundMontior.getMonitors().getChild().getStats()[0] != null) {
			lastStat += "INBOUND :" + monitorData.inboundMontior.getMonitors().getChild().toString(true, new ConnectionsConverter()).trim()+"\n";
		}
		if(monitorData.inboundMontior.getMonitors().getChild().getChild().getStats()[0] != null) {
			lastStat += "INBOUND :" + monitorData.inboundMontior.getMonitors().getChild().getChild().toString(true, new ConnectionsConverter()).trim()+"\n";
		}
		lastStat += "OUTBOUND :" + monitorData.outboundMonitor.toString(true, new TransferedConverter()).trim()+"\n";
		if(monitorData.outboundMonitor.getMonitors().getChild().getStats()[0] != null) {
			lastStat += "OUTBOUND :" + monitorData.outboundMonitor.getMonitors().getChild().toString(true, new ConnectionsConverter()).trim()+"\n";			
		}
		if(monitorData.outboundMonitor.getMonitors().getChild().getChild().getStats()[0] != null) {
			lastStat += "OUTBOUND :" + monitorData.outboundMonitor.getMonitors().getChild().getChild().toString(true, new ConnectionsConverter()).trim()+"\n";			
		}
		sysLog.info(lastStat + "\n");
		return cntRun;
	}
	
	/**
	 * Returns the GC holder for the name, creating one on first use with a single level of amount
	 * slots at the first-step period; the map is saved along with monitorData.
	 */
	private MonitorHolder getMonitorHolderForGc(String gcname) {
		MonitorHolder holder = monitorData.mapMemGc.get(gcname);
		if(holder == null) {			
			holder = new MonitorHolder("GC."+gcname);
			holder.setMonitors(gcname, new Monitor(false, monitorData.amount, monitorData.firstStepTimePeriod, "sec", null));
			monitorData.mapMemGc.put(gcname, holder);
		}
		return holder;
	}
	
	/**
	 * Same lazy creation as for collectors, keyed by pool name, with an MP.-prefixed holder name.
	 */
	private MonitorHolder getMonitorHolderForPool(String poolName) {		
		MonitorHolder holder = this.monitorData.mapMemPool.get(poolName);		
		if(holder == null) {
			holder = new MonitorHolder("MP."+poolName);
			holder.setMonitors(poolName, new Monitor(true, monitorData.amount, monitorData.firstStepTimePeriod, "sec", null));
			monitorData.mapMemPool.put(poolName, holder);
		}
		return holder;
	}
	
	/**
	 * Records bytes received only while running; locking the holder makes concurrent callers add
	 * to it one at a time.
	 */
	public void addInboundBytes(long amount) {
		if(running) {
			synchronized (monitorData.inboundMontior) {				
				monitorData.inboundMontior.addEntry(amount, System.currentTimeMillis());
			}
		}
	}
	
	public void addOutboundBytes(long amount) {
		if(running) {
			synchronized (monitorData.outboundMonitor) {
				monitorData.outboundMonitor.addEntry(amount, System.currentTimeMillis());
			}
		}
	}
	
	/**
	 * Each call counts one outgoing connection at the current time.
	 */
	public void increaseConnectionsOut() {
		if(running) {
			synchronized (monitorData.connectionsOut) {
				monitorData.connectionsOut.addEntry(1, System.currentTimeMillis());
			}
		}
	}
	
	public void increaseConnectionsIn() {
		if(running) {
			synchronized (monitorData.connectionsIn) {
				monitorData.connectionsIn.addEntry(1, System.currentTimeMillis());
			}
		}
	}
	
	Object actOpenInputConnectionsSync = new Object();
	
	/**
	 * Both this and decreaseActOpenInputConnections lock actOpenInputConnectionsSync so the
	 * increment and decrement do not interleave.
	 */
	public void increaseActOpenInputConnections() {		
		if(running) {
			synchronized (actOpenInputConnectionsSync) {
				actOpenInputConnections ++;
			}
		}
	}
	
	public void decreaseActOpenInputConnections() {		
		if(running) {
			synchronized (actOpenInputConnectionsSync) {
				actOpenInputConnections --;
			}
		}
	}
	
	public static Category getSysLog() {
		return sysLog;
	}
	
	public boolean isUseUpTimeSo() {
		return useUpTimeSo;
	}
	
	public static void setUseUpTimeSo(boolean useSoForUpTime) {
		useUpTimeSo = useSoForUpTime;
	}
	
	public static String getLastStat() {
		return lastStat;
	}
	
	/**
	 * Returns the 1-minute load. With useSysMonitorLoad false it runs uptime on every call. With
	 * true and no running monitor it reads uptime once, then starts a load-only monitor with
	 * memory sampling off, so later calls return lastLoad, refreshed every sixth tick. Uptime and
	 * parse failures propagate to the caller.
	 */
	public float getLastLoad(boolean useSysMonitorLoad) throws Exception {		
		float load = 10000;
		long start = System.currentTimeMillis();
		if(useSysMonitorLoad) {
			//if not running - call upTime exec
			if(! running) {
				sysLog.trace("getLastLoad - useSysMonitorLoad == true - monitor running == false - run load Monitor ....");
				//run once
				String[] data = UpTimeProc.runUpTimeExec(useUpTimeSo);
				String dataUpT = "UP since :"+data[0]+", ";
				sysLog.trace("getLastLoad from sysMonitor :" + dataUpT);
				lastLoad = (new Float(data[1])).floatValue();
				load = lastLoad;
			    //start ...
				start(false, true);
			} else {
				load = lastLoad;
			}
		} else {
			//try to get actual load ...			
			String[] data = UpTimeProc.runUpTimeExec(useUpTimeSo);
			load = (new Float(data[1])).floatValue();
			sysLog.trace("getLastLoad - useSysMonitorLoad == false - return actual load :"+ load);
		}
		if(sysLog.isDebugEnabled()) {
			sysLog.debug("getLastLoad - useSysMonitorLoad :" + useSysMonitorLoad + ", load :"+ load + ", done in :" + (System.currentTimeMillis() - start));
		}
		return load;
	}
}
