/*
 * Base for the event executors: it keeps the configured listeners and one single-thread executor,
 * so events from one executor reach listeners in submission order. addImplClass loads and
 * initialises a listener from config. execute queues one task that walks the listeners, testing
 * each listener's exclude pattern first and its include pattern second. stop drains the queue and
 * swaps in a fresh executor.
 */
package com.lanbelor.netty.server.monitoring;

import com.lanbelor.xds.codes.mapping.CMUtil;
import com.lanbelor.xds.codes.mapping.CodeMap;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class MonitorExecuter {
	private static Logger logger = Logger.getLogger(MonitorExecuter.class);
	
	ArrayList<BaseMonitor> listeners = new ArrayList<BaseMonitor>();
	/**
	 * A single worker thread keeps events in order and means a slow listener delays every later
	 * event of this executor.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	
	String name = null;
	String excludeMethods = null;
	String includeMethods = null;
	
	public BaseMonitor addImplClass(CodeMap cm) throws Exception {
		String implClassStr = CMUtil.getCINotNull(cm, "implClass");
		logger.debug("addImplClass, implClass :"+implClassStr);
		
		// The class needs an accessible no-argument constructor and must extend BaseMonitor;
		// otherwise this throws before anything is added.
		BaseMonitor implClass = (BaseMonitor)Class.forName(implClassStr).newInstance();
		// init runs before add, so a listener whose init throws is never registered.
		implClass.init(cm);
		listeners.add(implClass);
		return implClass;
	}
	
	public void stop() {
		logger.debug("stop Executer "+this.getClass().getName());
		executor.shutdown();
		// queued events run now, while the servers still know their localhost; a new start gets a new executor
		try {
			// The wait is at most ten seconds; tasks still running after that continue on the old
			// executor while new events go to the replacement.
			executor.awaitTermination(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it; the replacement executor
			// is created either way.
			Thread.currentThread().interrupt();
		}
		executor = Executors.newSingleThreadExecutor();
	}
	
	@SuppressWarnings("rawtypes")
	public void execute(final MonitorRunnable paramRunnable, final String methodName) {
		this.executor.execute(new Runnable() {
			@Override
			public void run() {
				for(int i=0; i<MonitorExecuter.this.listeners.size(); i++) {
					BaseMonitor monitor = MonitorExecuter.this.listeners.get(i);
					
					// Exclude wins over include: with exclude outbound.* and include .*Open,
					// outboundChannelOpen is skipped here and never reaches the include test.
					if ((monitor.excludeMethods != null) && (MonitorExecuter.this.executeMethod(monitor.excludeMethods, methodName))) {
						if (logger.isTraceEnabled()) {
							logger.trace("SKIP execute of method '"+methodName+"' excludeRegEx :"+monitor.excludeMethods+", result == true");
						}
					} else
					if ((monitor.includeMethods != null) && (!MonitorExecuter.this.executeMethod(monitor.includeMethods, methodName))) {
						if (logger.isTraceEnabled()) {
							logger.trace("SKIP execute of method '"+methodName+"' includeRegEx :"+monitor.includeMethods+", result == false");
						}
					} else {
						if (logger.isTraceEnabled()) {
							logger.trace("run '"+monitor.name+"' - method '"+methodName+"' - implClass '"+monitor.getClass().getName()+"'");
						}
						// An exception from one listener is logged and the loop continues, so it
						// neither blocks the others nor ends the worker thread.
						try {
							paramRunnable.run(monitor);
						} catch(Exception e) {
							logger.error("ERROR: "+e.getMessage()+", executing run '"+monitor.name+"' - method '"+methodName+"' - implClass '"+monitor.getClass().getName()+"'", e);
						}
					}
				}
			}
		});
	}
	
	// A "NOT:" prefix inverts the result of the regex match
	public boolean executeMethod(String regEx, String method) {
		boolean isNot = false;
		if (regEx.startsWith("NOT:")) {
			// replaceAll removes every NOT: occurrence, treating it as a regex; NOT:.*Open becomes
			// .*Open.
			regEx = regEx.replaceAll("NOT:", "");
			isNot = true;
		}
		
		// matches needs the whole name to match: inbound fails for inboundError, but inbound.*
		// succeeds. With NOT:inbound.*, inboundError gives false and outboundError gives true.
		boolean match = method.matches(regEx);
		if (!isNot) {
			return match;
		} else {
			return !match;
		}
	}
	
}
