/*
 * Keeps a fixed number of time buckets of min, max and average for one measured value, with the
 * newest bucket at index 0. A sample either opens a new bucket, when more than timePeriod has
 * passed since the current bucket started, or is merged into bucket 0. Opening a bucket shifts
 * older ones toward the end of the array. Once the array is full, the bucket pushed off the end
 * goes to the child monitor, which stores or merges it the same way, so a chain of monitors covers
 * ever longer spans. With convertAvg, average sums are scaled down by 1024^3 and displayed values
 * by 1024^2.
 */
package com.melvitro.notification.archive.sys.monitor;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Date;

public class Monitor implements Serializable  {

	private static final long serialVersionUID = -576173563476658843L;

	private static DecimalFormat dmf = new DecimalFormat("#.##");
	/**
	 * Defaults to 3000 ms, but the constructor always replaces it.
	 */
	private long timePeriod = 1000 * 3;
	/**
	 * Buckets fill from index 0, so null slots only ever follow the filled ones.
	 */
	private StatObj[] stats = null;
	/**
	 * Start time of the bucket at index 0; stays 0 until the first bucket opens.
	 */
	private long lastTimeAdd = 0;
	private String name = null;
	/**
	 * Receives each bucket that drops off the end of stats.
	 */
	private Monitor child = null;
	boolean convertAvg = false;
	/**
	 * Null leaves the choice to the flags passed to MonitorHolder.writeToXml.
	 */
	private Boolean writeAvg, writeMin;
	private Boolean writeMax = null;

	public Monitor(boolean convertAvg, int cnt, long timePeriod, String name,
			Monitor child) {
		this.convertAvg = convertAvg;
		this.child = child;
		this.timePeriod = timePeriod;
		this.name = name;
		// All slots start null and fill as buckets open.
		stats = new StatObj[cnt];
	}

	public void add(long value, long time) {

		// Example: with timePeriod 3000 and lastTimeAdd 10000, time 13001 opens a new bucket while
		// time 13000 merges into bucket 0.
		if (time - timePeriod > lastTimeAdd) {
			// Taken before the shift overwrites the oldest slot.
			StatObj lastStat = stats[stats.length - 1];

			// move bucket
			for (int i = stats.length - 1; i > 0; i--) {
				stats[i] = stats[i - 1];
			}

			stats[0] = new StatObj(value, value, time, this);
			lastTimeAdd = time;

			// lastStat is non-null only when every slot was already filled, so only a full array
			// hands buckets to the child.
			if (child != null && lastStat != null) {
				child.add(lastStat);
			}
		} else {
			// same bucket, merge with first
			StatObj stat = stats[0];
			stat.snapLastUpd = time;
			stat.avgCnt++;
			// avgValue keeps a running sum that getAvg divides by avgCnt.
			stat.avgValue += toAvgValue(value);
			if (stat.min > value) {
				stat.min = value;
			} else if (stat.max < value) {
				stat.max = value;
			}
			stat.onceUpd = true;
		}
	}

	/**
	 * Takes a whole bucket from the parent and uses its start time instead of a sample time. It
	 * reassigns the bucket's monitor, so toString reports this monitor's name, period and length.
	 */
	private void add(StatObj childStat) {
		childStat.monitor = this;
		if (childStat.snapDoneAt - timePeriod > lastTimeAdd) {
			StatObj lastStat = stats[stats.length - 1];

			// move bucket
			for (int i = stats.length - 1; i > 0; i--) {
				stats[i] = stats[i - 1];
			}

			stats[0] = childStat;
			lastTimeAdd = childStat.snapDoneAt;

			if (child != null && lastStat != null) {
				child.add(lastStat);
			}
		} else {
			StatObj stat = stats[0];
			stat.snapLastUpd = childStat.snapLastUpd;
			// Sums and counts are added separately, so the average stays weighted by sample count:
			// 30/3 merged with 20/2 gives 50/5 = 10.
			stat.avgCnt += childStat.avgCnt;
			stat.avgValue += childStat.avgValue;
			if (stat.min > childStat.min) {
				stat.min = childStat.min;
			}
			if (stat.max < childStat.max) {
				stat.max = childStat.max;
			}
			stat.onceUpd = true;
		}
	}

	private double toAvgValue(long value) {
		if (convertAvg) {
			// Example: 2147483648 becomes 2.0.
			return value / 1024d / 1024d / 1024d;
		} else {
			return value;
		}
	}

	public String toString() {
		return toString(false);
	}

	public String toString(boolean onlyLast) {
		if (onlyLast) {
			// Concatenation yields "null" while no bucket exists yet.
			return stats[0] + "";
		}
		String s = "";
		// Stops at the first empty slot.
		for (int i = 0; i < stats.length && stats[i] != null; i++) {
			s += (stats[i] + "\r\n");
		}
		return s;
	}

	public String toM(double dd) {
		double d = dd;
		if (convertAvg) {
			// Divides only by 1024^2, so 3145728 shows as "3".
			d = dd / 1024 / 1024;
		}
		// DecimalFormat follows the default locale, so a comma decimal such as "1,5" is rewritten
		// as "1.5".
		return dmf.format(d).replace(",", ".");
	}

	public String toM(long l) {
		double d = l;
		if (convertAvg) {
			d = l / 1024d / 1024d;
		}
		return dmf.format(d).replace(",", ".");
	}

	/**
	 * Always divides by 1024^2, whatever convertAvg is set to.
	 */
	public static String toMem(long l) {
		double d = l / 1024d / 1024d;
		return dmf.format(d).replace(",", ".");
	}

	/**
	 * Non-static, so getAvg and toString read the convertAvg of the monitor that created the
	 * bucket.
	 */
	class StatObj implements Serializable {

		private static final long serialVersionUID = -4609381250343099446L;

		long max = 0;
		long min = Long.MAX_VALUE;
		long snapDoneAt = 0;
		long snapLastUpd = 0;
		double avgValue = 0;
		long avgCnt = 0;
		boolean onceUpd = false;
		Monitor monitor = null;

		public StatObj(long max, long min, long snapDoneAt, Monitor monitor) {
			super();
			this.monitor = monitor;
			this.snapDoneAt = snapDoneAt;
			this.snapLastUpd = snapDoneAt;
			this.max = max;
			this.min = min;
			// The first sample counts once; add passes the same value as both max and min.
			this.avgValue = toAvgValue(max);
			this.avgCnt = 1;
		}

		public double getAvg() {
			if (convertAvg) {
				// Undoes the 1024^3 scaling, so avgValue 4.0 with avgCnt 2 returns 2 * 1073741824.
				return avgValue / avgCnt * 1024 * 1024 * 1024;
			}
			return avgValue / avgCnt;
		}

		public String toString() {
			String avgStr = "";
			if (convertAvg) {
				// Multiplying by 1024 puts the scaled average in the same 1024^2 units that toM
				// prints.
				avgStr = avgValue / avgCnt * 1024 + "";
			} else {
				avgStr = avgValue / avgCnt + "";
			}
			return monitor.name + " avg :" + avgStr + ".m , min :" + toM(min)
					+ ", max :" + toM(max) + ", SnapAt :" + new Date(snapDoneAt)
					+ ", lastUpd :" + new Date(snapLastUpd) + ", avgValue :"
					+ avgValue + ", avgCnt :" + avgCnt + ", TIME:"
					+ monitor.timePeriod + ", LEN:" + monitor.stats.length;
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
			return min;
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
		return writeAvg;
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
