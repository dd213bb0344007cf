/*
 * Callback contract for lifecycle events: application start and stop, plus per-server init, bind
 * and unbind. Each has a failure variant that receives the Throwable.
 */
package com.lanbelor.netty.server.monitoring;

import com.lanbelor.netty.server.SNettySrv;

public interface StartStopMonitor {
	
	public void appStarted();
	public void appStartFailed(Throwable th);
	public void appStopped();
	public void appStopFailed(Throwable th);
	
	
	public void serverInit(SNettySrv sg);
	public void serverInitFailed(SNettySrv sg, Throwable th);
	
	public void serverUnbind(SNettySrv sg);
	public void serverUnbindFailed(SNettySrv sg, Throwable th);
	
	public void serverBind(SNettySrv sg);
	public void serverBindFailed(SNettySrv sg, Throwable th);
}
