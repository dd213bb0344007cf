/*
 * Holds every series SysMonitor samples and reports, and is the object serialized to the cache
 * file. The heap-used and committed series chain second, minute and hour monitors, while the load
 * series starts at minutes. SysMonitor adds the pool and GC holders by name on first use.
 */
package com.melvitro.notification.archive.sys.monitor;

import java.io.Serializable;
import java.util.HashMap;

public class SysMonitorData implements Serializable {
    
    private static final long serialVersionUID = 2010003705105887572L;

    MonitorHolder monitorLoad = new MonitorHolder("LoadAvg");
    MonitorHolder monitorMem = new MonitorHolder("Mem");
    MonitorHolder monitorCommitted = new MonitorHolder("MemComm");
    
    HashMap<String,MonitorHolder> mapMemPool = new HashMap<String,MonitorHolder>();
    HashMap<String,MonitorHolder> mapMemGc = new HashMap<String,MonitorHolder>();
    
    /**
     * 10000 ms, matching SysMonitor's ten-second pause between rounds; amount is passed to every
     * Monitor created here and by SysMonitor.
     */
    int firstStepTimePeriod = 10000;
    int amount = 60;
    
    /**
     * An inner, non-static class, so each instance refers to its SysMonitorData; SysMonitor
     * removes these from the GC holders before writing the cache.
     */
    class GCValuesHolder implements Serializable {
        
        static final long serialVersionUID = -2322788616807408293L;
        
        long lastGcCheckCnt = 0;
        long lastGcCheckAllTime = 0;
        
        public GCValuesHolder(long lastGcCheckCnt, long lastGcCheckValue) {
            this.lastGcCheckCnt = lastGcCheckCnt;
            this.lastGcCheckAllTime = lastGcCheckValue;
        }
    }
    
    public SysMonitorData() {
        // The load chain starts at one minute because SysMonitor reads the load only once every
        // six ten-second rounds.
        monitorLoad.setMonitors("Load",new Monitor(false,  amount,60000l,"min",new Monitor(false,  amount,3600*1000l,"hour",null)));
        
        monitorMem.setMonitors("used",new Monitor(true,  amount,firstStepTimePeriod,"sec",new Monitor(true,  amount,60000l,"min",new Monitor(true,  amount,3600*1000l,"hour",null))));
        
        monitorCommitted.setMonitors("committed",new Monitor(true,  amount,firstStepTimePeriod,"sec",new Monitor(true,  amount,60000l,"min",new Monitor(true,  amount,3600*1000l,"hour",null))));
    }    
}
