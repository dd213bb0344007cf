/*
 * Holds all the monitored history that SysMonitor serializes to its cache file. It has fixed
 * holders for load, heap used and committed, inbound and outbound bytes and connection counts,
 * plus per-name maps for memory pools and collectors that fill lazily. Fields are package-private
 * so SysMonitor reads and writes them directly.
 */
package com.lanbelor.netty.server.monitoring.sys;

import java.io.Serializable;
import java.util.HashMap;

public class SysMonitorData implements Serializable{
	
	private static final long serialVersionUID = 2010003705105887572L;

	MonitorHolder monitorLoad = new MonitorHolder("LoadAvg");
	
	MonitorHolder monitorMem = new MonitorHolder("Mem");
	
	MonitorHolder monitorCommitted = new MonitorHolder("MemComm");
	
	HashMap<String, MonitorHolder> mapMemPool = new HashMap<String, MonitorHolder>();
	
	HashMap<String, MonitorHolder> mapMemGc = new HashMap<String, MonitorHolder>();
	
	/**
	 * Period in ms of the first level, matching SysMonitor's 10-second tick; amount is the slot
	 * count per level for the load, memory, pool and GC monitors.
	 */
	int firstStepTimePeriod = 10000;
	
	int amount = 60;
	
	MonitorHolder inboundMontior = new MonitorHolder("InboundBytes");
	
	MonitorHolder outboundMonitor = new MonitorHolder("OutboundBytes");
	
	MonitorHolder connectionsIn = new MonitorHolder("ConnectionsIn");
	
	MonitorHolder connectionsOut = new MonitorHolder("ConnectionsOut");
	
	public SysMonitorData() {
		// Each holder gets a chain of levels, each Monitor taking the next one as its last
		// argument; load starts at one minute because it is sampled once a minute.
		monitorLoad.setMonitors("Load", new Monitor(false, amount, 1000 * 60, "min", new Monitor(false, amount, 1000 * 60 * 60, "hour", null)));
		monitorMem.setMonitors("used",
				new Monitor(true, amount, firstStepTimePeriod, "sec", 
						new Monitor(true, amount, 1000 * 60, "min", new Monitor(true, amount, 1000 * 60 * 60, "hour", null))));
		monitorCommitted.setMonitors("committed",
				new Monitor(true, amount, firstStepTimePeriod, "sec", 
						new Monitor(true, amount, 1000 * 60, "min", new Monitor(true, amount, 1000 * 60 * 60, "hour", null))));
		
		// Traffic and connection chains keep one slot per level, with periods of 10 s, 60 s and
		// 86,400,000 ms.
		inboundMontior.setMonitors("",
				new Monitor(false, 1, 10 * 1000l, "sec", 			
						new Monitor(false, 1, 60 * 1000l, "min", 
								new Monitor(false, 1, 60 * 60 * 24 * 1000l, "hour", null))));
		
		outboundMonitor.setMonitors("",
				new Monitor(false, 1, 10 * 1000l, "sec", 
						new Monitor(false, 1, 60 * 1000l, "min", 
								new Monitor(false, 1, 60 * 60 * 24 * 1000l, "hour", null))));
		
		connectionsIn.setMonitors("",
				new Monitor(false, 1, 10 * 1000l, "sec", 
						new Monitor(false, 1, 60 * 1000l, "min", 
								new Monitor(false, 1, 60 * 60 * 24 * 1000l, "hour", null))));
								
		
		connectionsOut.setMonitors("",
				new Monitor(false, 1, 10 * 1000l, "sec", 
						new Monitor(false, 1, 60 * 1000l, "min", 
								new Monitor(false, 1, 60 * 60 * 24 * 1000l, "hour", null))));				
	}
	
	/**
	 * Inner class created through a SysMonitorData instance; keeps a collector's cumulative count
	 * and time from the previous tick so the next tick can compute the difference.
	 */
	class GCValuesHolder implements Serializable{
		
		static final long serialVersionUID = -2322788616807408293L;
		
		long lastGcCheckCnt= 0;
		long lastGcCheckAllTime = 0;
		public GCValuesHolder(long lastGcCheckCnt, long lastGcCheckValue) {
			super();
			this.lastGcCheckCnt = lastGcCheckCnt;
			this.lastGcCheckAllTime = lastGcCheckValue;
		}
	}
}
