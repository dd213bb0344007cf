/*
 * Collects min, max, a running sum and count, and optionally a 90th-percentile value for a stream
 * of samples. These live in a fixed array of StatObj buckets, newest at index 0, each covering
 * timePeriod milliseconds. add(value, time) either folds a sample into the current bucket or opens
 * a new one, shifting older buckets down and dropping the last. The dropped bucket goes to the
 * optional child Monitor, whose private add merges such buckets into its own longer periods, so a
 * chain keeps coarser history.
 */
package com.lanbelor.netty.server.monitoring.sys;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class Monitor implements Serializable {

	private static final long serialVersionUID = -576173563476658843L;
	private static DecimalFormat dmf=new DecimalFormat("#.##");
	private long timePeriod=3000;//The time in milliseconds over the data has been averaged, min and maximal calculated

	private StatObj[] stats=null;

	private long lastTimeAdd = 0;
	private String name=null;
	private Monitor child = null;

	/**
	 * Package-visible so MonitorHolder.clone can copy it; when true, sums are stored divided by
	 * 2^30 and toM shows values divided by 2^20.
	 */
	boolean convertAvg = false;
	private boolean calc90ProcValue = false;
	/**
	 * Null means no per-monitor choice, and MonitorHolder.writeToXml then uses the flag its caller
	 * passed; the same holds for the next three fields.
	 */
	private Boolean writeAvg;
	private Boolean writeMin;
	private Boolean writeMax;
	private Boolean write90=null;
	
	/**
	 * Raw list of boxed Long samples for the current bucket, non-null only when calc90ProcValue
	 * was set; finished sorts and clears it.
	 */
	private ArrayList list90 =null;
	private StringConverterBase stringConverter=null;
	
	public Monitor(boolean convertAvg, int cnt, long timePeriod, String name, Monitor child){
		this.convertAvg = convertAvg;
		this.child=child;
		this.timePeriod = timePeriod;
		this.name=name;
		stats= new StatObj[cnt];
	}

	public Monitor(int cnt, long timePeriod, String name, boolean calc90ProcValue){
		this.calc90ProcValue = calc90ProcValue;
		this.timePeriod = timePeriod;
		this.name = name;
		stats= new StatObj[cnt];
		if(calc90ProcValue){
			list90=new ArrayList();
		}
	}

	public Monitor(boolean convertAvg, int cnt, long timePeriod, String name, boolean calc90ProcValue, Monitor child){
		this.convertAvg = convertAvg;
		this.calc90ProcValue = calc90ProcValue;
		this.child = child;
		this.timePeriod = timePeriod;
		this.name = name;
		stats= new StatObj[cnt];
		if(calc90ProcValue){
			list90 = new ArrayList();
		}
	}

	public void setWrite90(Boolean write90) {
		this.write90 = write90;
	}

	
	public Boolean getWrite90(){
		return this.write90;
	}
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public boolean isCalc90ProcValue() {
		return calc90ProcValue;
	}

	public long getTimePeriod() {
		return timePeriod;
	}

	public long getLastTimeAdd() {
		return lastTimeAdd;
	}

	public boolean isConvertAvg() {
		return convertAvg;
	}

	public ArrayList getList90() {
		return list90;
	}

	public void setChild(Monitor child) {
		this.child=child;
	}

	public void add(long value, long time){
		// A new bucket opens once more than timePeriod ms have passed since the current one began:
		// with timePeriod 3000 and lastTimeAdd 10000, time 13000 folds in and 13001 opens a
		// bucket. The first call's time must exceed timePeriod, as the fold branch needs stats[0].
		if(time-timePeriod>lastTimeAdd){
			StatObj lastStat = stats[stats.length-1];
			if(stats[0]!=null) {
				// The closing bucket's percentile is computed before the new sample enters list90.
				finished(stats[0]);
			}
			for(int i=stats.length-1; i>0; i--){
				stats[i]=stats[i-1];
			}

			stats[0]=new StatObj(value, value, time, this);
			lastTimeAdd = time;
			// The child receives buckets only once this array is full.
			if(child!=null && lastStat!=null) {
				child.add(lastStat);
			}
			if(list90 != null){
				list90.add(value);
			}
			if(value==0){
				//that means no! values has been added
				this.stats[0].avgCnt--;
			}
		} else {
			// -1 is ignored only when folding; a -1 that opens a bucket is recorded.
			if(value==-1){
				return;
			}
			StatObj stat = stats[0];
			stat.snapLastUpd = time;
			stat.avgCnt++;
			stat.avgValue+=toAvgValue(value);
			// else-if suffices because min never exceeds max in a bucket, so one sample cannot be
			// both a new minimum and a new maximum.
			if (stat.min > value) {
				stat.min = value;
			} else if (stat.max < value) {
				stat.max = value;
			}
			stat.onceUpd=true;
			if (list90 != null) {
				list90.add(value);
			}
		}
	}

	/**
	 * Clears the gathered samples, so later samples of the same bucket alone feed its next
	 * percentile.
	 */
	public void finished(){
		finished( stats[0]);
	}

	public void finished(StatObj lastStat){
		if(list90!=null && list90.size()>0){
			Collections.sort(list90);
			// Index is 90% of the count, truncated, moved down one if it lands on the last
			// element: avgCnt 10 with 10 samples gives 9, then 8, the ninth smallest; avgCnt 20
			// gives 18.
			int value90Cnt = (int)(lastStat.avgCnt / 100.00 * 90);
			if (value90Cnt == list90.size() - 1 && value90Cnt - 1 > 0) {
				value90Cnt--;
			}
			lastStat.value90=(long)list90.get(value90Cnt);
			list90.clear();
		}
	}

	/**
	 * Opening a period stores the incoming object itself as the new bucket; folding adds counts
	 * and sums, so the average stays weighted: (sum 30, count 3) plus (sum 10, count 1) reads as
	 * 40 / 4 = 10.
	 */
	private void add(StatObj childStat){
		// Makes its toString use this monitor's name and converter; convertAvg still comes from
		// the monitor that created it.
		childStat.monitor = this;
		if(childStat.snapDoneAt-timePeriod>lastTimeAdd){
			StatObj lastStat = stats[stats.length-1];
			for(int i=stats.length-1; i>0; i--){
				stats[i]=stats[i-1];
			}

			stats[0]=childStat;
			lastTimeAdd = childStat.snapDoneAt;
			if(child!=null && lastStat!=null) {
				child.add(lastStat);
			}
		} else {
			StatObj stat = stats[0];
			stat.snapLastUpd = childStat.snapLastUpd;

			stat.avgCnt += childStat.avgCnt;
			stat.avgValue += childStat.avgValue;

			if(stat.min>childStat.min){
				stat.min=childStat.min;
			}
			if(stat.max<childStat.max){
				stat.max=childStat.max;
			}
			stat.onceUpd = true;
		}
	}

	private double toAvgValue(long value){
		if(convertAvg) {
			// Example: 2147483648 with convertAvg becomes 2.0; getAvg multiplies the scale back.
			return value / 1024d / 1024d / 1024d;
		}
		return value;
	}

	@Override
	public String toString(){
		return toString(false, null);
	}
	public String toString(boolean onlyLast, StringConverterBase stringConverter){
		// Stored on the monitor for StatObj.toString to use; each call replaces it and toString()
		// resets it to null.
		this.stringConverter = stringConverter;
		if(onlyLast){
			return stats[0]+"";
		}
		String s="";
		for(int i=0; i<stats.length && stats[i]!=null&&!stats[i].equals("null"); i++){
			s+=(stats[i]+"\r\n");
		}
		return s;
	}


	public String toM(double value){
		double mb=value;
		if(convertAvg) {
			mb = value / 1024d / 1024d;
		}
		// The replace turns a locale comma into a dot. With convertAvg, 1572864 becomes 1.5.
		return dmf.format(mb).replace(",", ".");
	}


	public String toM(long value){
		double mb=value;
		if(convertAvg) {
			mb = value / 1024d / 1024d;
		}
		return dmf.format(mb).replace(",", ".");
	}

	public String toStringImpl(long v){
		return toM(v);
	}

	/**
	 * value / (1024*1024)
	 */

	public static String toMem(long value){
		double mb = value / 1024d / 1024d;
		return dmf.format(mb).replace(",", ".");
	}



	public class StatObj implements Serializable{

		private static final long serialVersionUID = -4609381250343099446L;
		long max=0;
		long min=Long.MAX_VALUE;
		long snapDoneAt=0;
		long snapLastUpd=0;
		double avgValue=0;
		long avgCnt=0;
		long value90 =0;
		boolean onceUpd=false;
		Monitor monitor =null;

		public StatObj(long max, long min, long time, Monitor monitor){
			this.monitor =monitor;
			this.snapDoneAt=time;
			this.snapLastUpd=time;
			this.max=max;
			this.min=min;
			this.avgValue=toAvgValue(max);
			this.avgCnt=1;
		}


		public long getValue90() {
			return value90;
		}

		public double getAvgValue() {
			return avgValue;
		}

		/**
		 * With avgCnt 0, as after a bucket opened with value 0, the result is NaN.
		 */
		public double getAvg() {
			if(convertAvg) {
				return avgValue / avgCnt * 1024d * 1024d * 1024d;
			}
			return avgValue / avgCnt;
		}

		@Override
		public String toString(){
			if(monitor.stringConverter!=null){
				return monitor.stringConverter.toString(this);
			}
			String avgStr="";
			if(convertAvg){
				avgStr = ""+avgValue/avgCnt*1024;
			} else {
				avgStr = (avgValue / avgCnt)+"";
			}
			return monitor.name+" avg :"+monitor.toM(getAvg())+" , min :"+monitor.toStringImpl(min)+", max :"+monitor.toStringImpl(max)+
					", SnapAt :"+new Date(snapDoneAt)+", lastUpd :"+new Date(snapLastUpd)+", avgValue :"+avgValue+
					", avgCnt :"+avgCnt+(monitor.list90!=null?", 90% :"+getValue90():"")+", TIME:"+monitor.timePeriod+", LEN:"+monitor.stats.length;
		}
		public long getAvgCnt() {
			return avgCnt;
		}
		public long getMax() {
			return max;
		}
		public void setMax(long max) {
			this.max = max;
		}
		public long getMin() {
			return this.min;
		}
		public void setMin(long min) {
			this.min = min;
		}
		public long getSnapDoneAt() {
			return snapDoneAt;
		}

		public void setSnapDoneAt(long snapDoneAt) {
			this.snapDoneAt = snapDoneAt;
		}
		public long getSnapLastUpd() {
			return snapLastUpd;
		}

		public void setSnapLastUpd(long snapLastUpd) {
			this.snapLastUpd = snapLastUpd;
		}
		public Monitor getMonitor() {
			return monitor;
		}
	}


	public Monitor getChild() {
		return child;
	}


	public StatObj[] getStats() {
		return stats;
	}


	public String getName() {
		return name;
	}


	public Boolean getWriteAvg() {
		return this.writeAvg;
	}

	public void setWriteAvg(Boolean writeAvg) {
		this.writeAvg = writeAvg;
	}

	public Boolean getWriteMin() {
		return writeMin;
	}

	public void setWriteMin(Boolean writeMin) {
		this.writeMin = writeMin;
	}

	public Boolean getWriteMax() {
		return writeMax;
	}

	public void setWriteMax(Boolean writeMax) {
		this.writeMax = writeMax;
	}

}
