/*
 * Formats a connection-count StatObj as one line: accumulated value, that value per second over
 * the monitor's period, bucket start time and period.
 */
package com.lanbelor.netty.server.monitoring.sys;

import java.io.Serializable;
import java.util.Date;

public class ConnectionsConverter extends TransferedConverter implements Serializable {

	private static final long serialVersionUID = -1660255746127237218L;

	public ConnectionsConverter(){
	}
	
    @Override
    public String value(long value){
    	return value+"";
    }
    
	@Override
	public String toString(Monitor.StatObj m) {
		// The period is divided as a long: 300 over 3000 ms gives 300 / 3 = 100 /sec, while a
		// period below 1000 ms divides by 0, giving Infinity or NaN.
		return "count :"+value((long)m.getAvgValue())+", "+toDoubleString(m.getAvgValue() / (m.getMonitor().getTimePeriod() / 1000))+
				" / sec, SnapAt :"+new Date(m.getSnapDoneAt())+", ScannedPeriod:"+valueTime(m.getMonitor().getTimePeriod());
	}

}
