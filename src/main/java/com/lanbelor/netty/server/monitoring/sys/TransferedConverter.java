/*
 * Formats byte counts, durations and per-period traffic statistics as text for the monitor report.
 * Values are scaled to the largest 1024-based unit not above them and printed with at most two
 * decimals and a dot separator.
 */
package com.lanbelor.netty.server.monitoring.sys;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Date;

public class TransferedConverter extends StringConverterBase implements Serializable{
	
	private static DecimalFormat dmf = new DecimalFormat("#.##");
	
	private static final long serialVersionUID = 8542048708495510647L;

	/**
	 * 
	 * @param value - bytes
	 */
	public String value(long value) {
		return value((double) value);
	}
	
	/**
	 * 
	 * @param f - bytes
	 */
	public String value(float f) {
		return value((double) f);
	}
	
	/**
	 * 
	 * @param value - bytes
	 */
	public String value(double value) {
		// Units step at powers of 1024, e.g. 3400240140 is at least 1024^3, so it prints as
		// 3400240140 / 1073741824 ≈ 3.17 followed by .gb.
		if(value == 0) {
			return "0.bytes";
		}
		if(value < 1024) {
			return toDoubleString(value) + ".bytes";
		}
		if(value < (1024 * 1024) ) {
			return toDoubleString(value / 1024d) + ".kb";
		}
		if(value < (1024 * 1024 * 1024) ) {
			return toDoubleString((value / 1024d) / 1024d) + ".mb";
		}
		return toDoubleString(((value / 1024d) / 1024d)/ 1024d) + ".gb";		
	}
	
	/**
	 * 
	 * @param value - time in ms
	 */
	public String valueTime(long value) {
		if(value == 0) {
			return "0.ms";
		}
		// Gives whole units by integer division, e.g. 90000 ms is under ten minutes and prints
		// 1.min, while 7200000 prints 2.h.
		if(value < 1000) {
			return value + ".ms";
		}
		if(value < 1000 * 60) {
			return value / 1000 + ".sec";
		}
		if(value < 1000 * 60 * 10) {
			return value / (1000 * 60) + ".min";
		}
		return value / (1000 * 60 * 60) + ".h";		
	}
	
	/**
	 * 
	 * @param avgValue - bytes
	 * @param avgCnt
	 */
	public String getAvgPackageSize(double avgValue, long avgCnt) {
		if(avgCnt == 0) {
			return "0";
		}
		// Truncates the total to a long and divides by the count; a zero count returns "0" instead
		// of dividing.
		return value(((long)(avgValue)) / avgCnt);
	}
	
	public String toDoubleString(double d) {
		// DecimalFormat follows the default locale, so a comma separator is turned into a dot.
		return dmf.format(d).replace(",", ".");
	}
	
	@Override
	public String toString(Monitor.StatObj m) {
		// The per-second rate divides the level's total by its period in seconds, e.g. a period of
		// 10000 ms divides by 10.
		return m.getMonitor().getName() + " all :" + value((long) m.getAvgValue()) + " avgPackageSize :" + getAvgPackageSize(m.getAvgValue(), m.getAvgCnt()) + 
					" , minPackageSize :" + value(m.getMin()) + ", maxPackageSize :" + value(m.getMax()) +
					", "  + value(m.getAvgValue() / (m.getMonitor().getTimePeriod() / 1000l)) + " / sec, SnapAt :" + new Date(m.getSnapDoneAt()) +
					", packagesReceived :" + m.getAvgCnt() + ", ScannedPeriod:" + valueTime(m.getMonitor().getTimePeriod()) + ", LEN:" + m.getMonitor().getStats().length;
	}
	
	public static void main(String[] args) {
		System.out.println(new TransferedConverter().value(Double.valueOf(3400240140l)));
	}
}
