/*
 * Groups the SpiritLog instances of one association, one per service name, each tagged with the
 * calling and called AE titles. getLoggerFor creates them on demand, and log writes them all out
 * together, which also runs when the object is finalized.
 */
package com.lanbelor.dicom.service.util;

import com.melvitro.log.base.Action;

import java.util.HashMap;
import java.util.Iterator;

import org.dcm4che.net.Association;

/**
 * SpiritAssocLog a class that offers some Logging functionalities
 * for association service calls.
 * 
 * @see SpiritLog
 */
public class SpiritAssocLog extends HashMap {

	private String receiver;
	private String sender;
	private boolean hasError=false;
        private boolean hasWarn=false;
        /**
         * Stays empty unless built from an Association, in which case it holds the socket's
         * toString.
         */
        private String socketInfo ="";
	
	
	public SpiritAssocLog(String sender,String receiver){
		this.receiver=receiver;
		this.sender=sender;
	}
	
        public SpiritAssocLog(Association assoc){
        	receiver=assoc.getCalledAET();
                sender=assoc.getCallingAET();
                socketInfo = assoc.getSocket().toString();
	}
	
	/**
	 * Returns the cached logger for the service name; sub, classN and deviceN matter only on the
	 * first call, which builds the description and records the socket info.
	 */
	public SpiritLog getLoggerFor(Action service,String sub,String classN,String deviceN){
		SpiritLog log = (SpiritLog)get(service.getName());
		if(log!=null)
			return log;
		log = new SpiritLog(service," from "+sender+" to "+receiver+" "+sub,classN,deviceN);
                log.addInfo("send from >"+socketInfo);
		put(service.getName(),log);
		return log;
	}
	
	public void log(){
		Iterator it = keySet().iterator();
		while(it.hasNext()){
			((SpiritLog)get(it.next()) ).log();
		}
	}
	/**
	 * The garbage collector decides when finalization runs, so these logs may appear late or not
	 * at all.
	 */
	@Override
	protected void finalize() throws Throwable {
		log();
		super.finalize();
	}

	public boolean isHasError() {
		return hasError;
	}
	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}
        public boolean isHasWarn() {
                return hasWarn;
        }
        public void setHasWarn(boolean hasWarn) {
                this.hasWarn = hasWarn;
        }

	public String getReceiver() {
		return receiver;
	}

	public String getSender() {
		return sender;
	}
	
}
