/*
 * Holds one shared executor per event family as static fields, so every caller reaches the same
 * listeners and queue; stop drains them one after another, in the listed order.
 */
package com.lanbelor.netty.server.monitoring;

public class BaseMonitorExecuters {
	public static StartStopMonitorExecuter startStopMonitor = new StartStopMonitorExecuter();
	public static ConnectionMonitorExecutor connectionMonitor = new ConnectionMonitorExecutor();
	public static TransferMonitorExecutor transferMonitor = new TransferMonitorExecutor();
	public static InOutBoundErrorMonitorExecutor inOutBoundErrorMonitor = new InOutBoundErrorMonitorExecutor();
	public static SSLErrorMonitorExecutor sslErrorMonitor = new SSLErrorMonitorExecutor();
	
	/**
	 * Queued events run before this returns. Later events go to new executors.
	 */
	public static void stop() {
		startStopMonitor.stop();
		// Each of these waits up to ten seconds in MonitorExecuter.stop, so the total wait adds up
		// rather than overlapping.
		connectionMonitor.stop();
		transferMonitor.stop();
		inOutBoundErrorMonitor.stop();
		sslErrorMonitor.stop();
	}
}
