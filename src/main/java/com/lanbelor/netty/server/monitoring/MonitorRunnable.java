/*
 * One listener call, invoked by MonitorExecuter once per selected listener.
 */
package com.lanbelor.netty.server.monitoring;

public abstract class MonitorRunnable<A> {
	
	public abstract void run(A monitor);
	
}
