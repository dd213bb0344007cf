/*
 * Pairs the head of a Monitor chain with the value name it measures, feeds samples into it and
 * renders every monitor in the chain as text or XML rows. setMonitors must be called before
 * addEntry, clone or toString. clone builds an empty chain of the same shape for another value.
 */
package com.lanbelor.netty.server.monitoring.sys;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MonitorHolder implements Serializable {

	private static final long serialVersionUID = -2425974529039202546L;

	private Monitor monitors =null;
	private String valueName;
	private long lastTouchedTime = 0;
	private Object extObj=null;

	private String name=null;
	public MonitorHolder(String name ){
		this.name = name;
	}


	public MonitorHolder(){
		this.name = "noName";
	}

	/**
	 * Copies settings only: buckets start empty and per-monitor write flags stay null. The head
	 * keeps its name while each child is prefixed, so clone name db and child name x give db.x.
	 */
	public MonitorHolder clone(String name){
		MonitorHolder h = new MonitorHolder(name);
		Monitor m =getMonitors();
		Monitor fm = new Monitor(m.convertAvg, m.getStats().length, m.getTimePeriod(), m.getName(), m.isCalc90ProcValue(), null);
		h.setMonitors(name, fm);
		Monitor mN=fm;
		// copy the child chain into the new monitor chain
		while(m.getChild()!=null){
			m=m.getChild();
			mN.setChild(new Monitor(m.convertAvg, m.getStats().length, m.getTimePeriod(), name+"."+m.getName(), m.isCalc90ProcValue(), null));
			mN=mN.getChild();
		}
		return h;
	}


	public void setMonitors(String valueName, Monitor fatherMonitor){
		this.monitors= fatherMonitor;
		this.valueName = valueName;
	}

	/**
	 * lastTouchedTime records the sample's time, not the wall clock.
	 */
	public void addEntry(long value, long time){
		lastTouchedTime=time;
		this.monitors.add(value, time);
	}

	public Monitor getMonitors(){
		return monitors;
	}

	@Override
	public String toString(){
		return dumpMonitor(false, this.monitors, null);
	}


	public String toString(boolean onlyLast, StringConverterBase stringConverter){
		return dumpMonitor(onlyLast, this.monitors, stringConverter);
	}

	private String dumpMonitor(boolean onlyLast, Monitor m, StringConverterBase stringConverter){
		String s= m.toString(onlyLast, stringConverter)+"\r\n";
		// onlyLast prints just the head's newest bucket; otherwise the child chain is appended
		// recursively.
		if(!onlyLast && m.getChild()!=null){
			String ss =dumpMonitor(onlyLast, m.getChild(), stringConverter);
			if(ss==null && !ss.equals("null")){
				return s;
			} else {
				return s+ss;
			}
		}
		return s;
	}
	
	public void writeToXml(Document doc, Element elm, boolean writeMin, boolean writeMax, boolean writeAvg, boolean write90, String xmlNodeName){
		writeToXml(monitors, doc, elm, 0, writeMin, writeMax, writeAvg, write90, xmlNodeName);
	}

	/**
	 * Adds one element per monitor, named after it, so monitor names must be valid XML element
	 * names. Each filled bucket gets up to four rows (min, max, avg, 90); a non-null per-monitor
	 * flag overrides the argument. cnt numbers buckets across the whole chain: a head with three
	 * filled buckets uses 0 to 2 and its child starts at 3.
	 */
	private void writeToXml(Monitor m, Document doc, Element elm, int cnt, boolean writeMin, boolean writeMax, boolean writeAvg, boolean write90, String xmlNodeName){
		if(m==null) {
			return;
		}
		Monitor.StatObj[] stats=m.getStats();
		Element timePeriod = doc.createElement(m.getName());
		for(int i=0; i<stats.length; i++){
			if(stats[i]!=null){
				Element row=null;
				boolean usedB=writeMin;
				if(m.getWriteMin()!=null){
					usedB = m.getWriteMin();
				}
				if(usedB){
					row = doc.createElement(xmlNodeName);
					row.setAttribute("vname", valueName+"");
					row.setAttribute("cnt", ""+cnt);
					row.setAttribute("namePer", m.getName()+"");
					row.setAttribute("name", "min");
					row.setAttribute("val", ""+m.toM(stats[i].getMin()));
					row.setAttribute("from", ""+stats[i].getSnapDoneAt());
					timePeriod.appendChild(row);
				}
				usedB=writeMax;
				if(m.getWriteMax()!=null){
					usedB = m.getWriteMax();
				}
				if(usedB){
					row = doc.createElement(xmlNodeName);
					row.setAttribute("cnt", ""+cnt);
					row.setAttribute("vname", valueName+"");
					row.setAttribute("namePer", m.getName()+"");
					row.setAttribute("name", "max");
					row.setAttribute("val", ""+m.toM(stats[i].getMax()));
					row.setAttribute("from", ""+stats[i].getSnapDoneAt());
					timePeriod.appendChild(row);
				}
				usedB=writeAvg;
				if(m.getWriteAvg()!=null){
					usedB = m.getWriteAvg();
				}
				if(usedB){
					row = doc.createElement(xmlNodeName);
					row.setAttribute("cnt", ""+cnt);
					row.setAttribute("vname", valueName+"");
					row.setAttribute("namePer", m.getName()+"");
					row.setAttribute("name", "avg");
					row.setAttribute("val", ""+m.toM(stats[i].getAvg()));
					row.setAttribute("from", ""+stats[i].getSnapDoneAt());
					timePeriod.appendChild(row);
				}
				usedB=write90;
				if(m.getWrite90()!=null){
					usedB = m.getWrite90();
				}
				if(usedB){
					row = doc.createElement(xmlNodeName);
					row.setAttribute("cnt", ""+cnt);
					row.setAttribute("vname", valueName+"");
					row.setAttribute("namePer", m.getName()+"");
					row.setAttribute("name", "90");
					row.setAttribute("val", ""+m.toM(stats[i].getValue90()));
					row.setAttribute("from", ""+stats[i].getSnapDoneAt());
					timePeriod.appendChild(row);
				}
				cnt++;
			}
		}
		// Appended even when no row was written.
		elm.appendChild(timePeriod);
		if(m.getChild()!=null){
			writeToXml(m.getChild(), doc, elm, cnt, writeMin, writeMax, writeAvg, write90, xmlNodeName);
		}
	}

	public long getLastTouchedTime() {
		return this.lastTouchedTime;
	}

	public Object getExtObj() {
		return extObj;
	}

	public void setExtObj(Object extObj) {
		this.extObj = extObj;
	}





}
