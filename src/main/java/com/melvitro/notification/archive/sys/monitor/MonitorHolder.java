/*
 * Wraps the head of a monitor chain for one named value. It feeds samples into the chain,
 * remembers the last sample time, and renders every monitor in the chain as text or as XML rows.
 * setMonitors has to be called before addEntry or toString, because both use the head monitor
 * directly.
 */
package com.melvitro.notification.archive.sys.monitor;

import com.melvitro.archive.config.systemreport.SystemReportDeviceCfg;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MonitorHolder implements Serializable {
	
	private static final long serialVersionUID = -2425974529039202546L;

	/**
	 * Head of the chain; the other monitors are reached through getChild.
	 */
	private Monitor monitors = null;

	/**
	 * Written as the vname attribute of every XML row.
	 */
	private String valueName;

	private long lastTouchedTime = 0;

	/**
	 * Stored for callers only; nothing here reads it.
	 */
	private Object extObj = null;
	private String name = null;

	public MonitorHolder(String name) {
		this.name = name;
	}

	public void setMonitors(String valueName, Monitor monitors) {
		this.monitors = monitors;
		this.valueName = valueName;
	}

	public void addEntry(long value, long time) {
		// Records the sample's own timestamp, not the wall clock.
		lastTouchedTime = time;
		monitors.add(value, time);
		// Above level 2 the log shows every bucket of the head monitor; at level 2 it shows only
		// the newest bucket.
		if (SystemReportDeviceCfg.getInstance().getCmdlogL() > 2 ) {
			SysMonitor.getSysLog().debug(
					"MonitorHolder.addEntry ->  monitorHolder:" + name
							+ ", monitor:" + monitors.getName() + "\r\n"
							+ monitors);
		} else if (SystemReportDeviceCfg.getInstance().getCmdlogL() > 1 ) {
			SysMonitor.getSysLog().debug(
					"MonitorHolder.addEntry ->  monitorHolder:" + name
							+ ", monitor:" + monitors.getName() + "\r\n"
							+ monitors.toString(true));
		}
	}

	public Monitor getMonitors() {
		return monitors;
	}

	public String toString() {
		return dumpMonitor(monitors);
	}

	/**
	 * Recurses along the child links and emits one text block per monitor, head first.
	 */
	private String dumpMonitor(Monitor m) {
		String s = m.toString() + "\r\n";
		if (m.getChild() != null) {
			return s + dumpMonitor(m.getChild());
		} else {
			return s;
		}
	}

	public void writeToXml(Document doc, Element elm, boolean writeMin,
			boolean writeMax, boolean writeAvg, String xmlNodeName) {
		// Starts the row counter at 0 for the head monitor.
		writeToXml(monitors, doc, elm, 0, writeMin, writeMax, writeAvg,
				xmlNodeName);
	}

	private void writeToXml(Monitor m, Document doc, Element elm, int cnt,
			boolean writeMin, boolean writeMax, boolean writeAvg,
			String xmlNodeName) {
		// Ends the recursion after the last child.
		if (m == null) {
			return;
		}

		Monitor.StatObj[] stats = m.getStats();
		// One element per monitor, named after the monitor, so that name must be a valid XML
		// element name or createElement throws.
		Element timePeriod = doc.createElement(m.getName());
		for (int i = 0; i < stats.length; i++) {
			if (stats[i] != null) {

				Element row = null;

				// A non-null per-monitor setting overrides the caller's flag; the same rule
				// applies to max and avg below.
				boolean usedB = writeMin;
				if (m.getWriteMin() != null) {
					usedB = m.getWriteMin();
				}
				if (usedB) {
					row = doc.createElement(xmlNodeName);
					row.setAttribute("vname", valueName + "");
					row.setAttribute("cnt", cnt + "");
					row.setAttribute("namePer", m.getName() + "");
					row.setAttribute("name", "min");
					// toM applies this monitor's own convertAvg scaling.
					row.setAttribute("val", m.toM(stats[i].getMin()) + "");
					row.setAttribute("from",
							stats[i].getSnapDoneAt() + "");
					timePeriod.appendChild(row);
				}
				usedB = writeMax;
				if (m.getWriteMax() != null) {
					usedB = m.getWriteMax();
				}
				if (usedB) {
					row = doc.createElement(xmlNodeName);
					row.setAttribute("cnt", cnt + "");
					row.setAttribute("vname", valueName + "");
					row.setAttribute("namePer", m.getName() + "");
					row.setAttribute("name", "max");
					row.setAttribute("val", m.toM(stats[i].getMax()) + "");
					row.setAttribute("from",
							stats[i].getSnapDoneAt() + "");
					timePeriod.appendChild(row);
				}
				usedB = writeAvg;
				if (m.getWriteAvg() != null) {
					usedB = m.getWriteAvg();
				}
				if (usedB) {
					row = doc.createElement(xmlNodeName);
					row.setAttribute("cnt", cnt + "");
					row.setAttribute("vname", valueName + "");
					row.setAttribute("namePer", m.getName() + "");
					row.setAttribute("name", "avg");
					row.setAttribute("val", m.toM(stats[i].getAvg()) + "");
					row.setAttribute("from",
							stats[i].getSnapDoneAt() + "");
					timePeriod.appendChild(row);
				}
				// Counts buckets, not rows, and carries on through the chain: a head with three
				// buckets numbers them 0 to 2, and its child starts at 3.
				cnt++;
			}
		}
		// Appended even when no rows were written, which leaves an empty element.
		elm.appendChild(timePeriod);

		if (m.getChild() != null) {
			writeToXml(m.getChild(), doc, elm, cnt, writeMin, writeMax,
					writeAvg, xmlNodeName);
		}
	}

	public long getLastTouchedTime() {
		// Time of the last sample given to addEntry, or 0 before any sample.
		return lastTouchedTime;
	}

	public Object getExtObj() {
		return extObj;
	}

	public void setExtObj(Object extObj) {
		this.extObj = extObj;
	}

}
