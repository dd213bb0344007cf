/*
 * Each lifecycle callback here wraps the matching StartStopMonitor call in a MonitorRunnable and
 * hands it to the inherited execute under a label equal to its own method name. The caller returns
 * at once. The event then runs on the single executor thread, filtered per monitor by that label.
 * Arguments such as the server and the Throwable are captured when the event fires and passed on
 * unchanged when the task runs.
 */
package com.lanbelor.netty.server.monitoring;

import com.lanbelor.netty.server.SNettySrv;
import com.lanbelor.xds.codes.mapping.CodeMap;

/**
 * Queues lifecycle events, and monitors must also implement StartStopMonitor.
 */
public class StartStopMonitorExecuter extends MonitorExecuter implements StartStopMonitor {
	
	@Override
	public void appStarted() {
		// Nothing is queued when no monitor is configured, so firing the event then costs only the
		// size check.
		if (listeners.size() > 0) {
			// The raw execute hands each BaseMonitor to this generic run, so the cast to
			// StartStopMonitor happens there. A monitor that does not implement StartStopMonitor
			// throws ClassCastException, which execute logs before moving on to the next monitor.
			this.execute(new MonitorRunnable<StartStopMonitor>() {
				@Override public void run(StartStopMonitor monitor) {
					monitor.appStarted();
				}
			}, "appStarted");
		}
	}

	@Override
	public void appStartFailed(final Throwable th) {
		if (listeners.size() > 0) {
			this.execute(new MonitorRunnable<StartStopMonitor>() {
				@Override public void run(StartStopMonitor monitor) {
					// Every selected monitor receives the same Throwable instance, in the order
					// the monitors were added.
					monitor.appStartFailed(th);
				}
			}, "appStartFailed");
		}
	}

	@Override
	public void appStopped() {
		if (listeners.size() > 0) {
			this.execute(new MonitorRunnable<StartStopMonitor>() {
				@Override public void run(StartStopMonitor monitor) {
					monitor.appStopped();
				}
			}, "appStopped");
		}
	}

	@Override
	public void appStopFailed(final Throwable th) {
		if (listeners.size() > 0) {
			this.execute(new MonitorRunnable<StartStopMonitor>() {
				@Override public void run(StartStopMonitor monitor) {
					monitor.appStopFailed(th);
				}
			}, "appStopFailed");
		}
	}
	
	/**
	 * Each label equals its method name, so ".*Failed" selects appStartFailed, appStopFailed and
	 * the three server failure events. "serverBind.*" selects both serverBind and
	 * serverBindFailed.
	 */
	@Override
	public void serverInit(final SNettySrv sg) {
		if (listeners.size() > 0) {
			this.execute(new MonitorRunnable<StartStopMonitor>() {
				@Override public void run(StartStopMonitor monitor) {
					monitor.serverInit(sg);
				}
			}, "serverInit");
		}
	}

	/**
	 * Keep each label string identical to its method name, because include and exclude regexes are
	 * matched against it. Changing "serverUnbind" would change which monitors receive this event.
	 */
	@Override
	public void serverUnbind(final SNettySrv sg) {
		if (listeners.size() > 0) {
			this.execute(new MonitorRunnable<StartStopMonitor>() {
				@Override public void run(StartStopMonitor monitor) {
					monitor.serverUnbind(sg);
				}
			}, "serverUnbind");
		}
	}
	
	@Override
	public void serverInitFailed(final SNettySrv sg, final Throwable th) {
		if (listeners.size() > 0) {
			this.execute(new MonitorRunnable<StartStopMonitor>() {
				@Override public void run(StartStopMonitor monitor) {
					monitor.serverInitFailed(sg, th);
				}
			}, "serverInitFailed");
		}
	}
	
	@Override
	public void serverUnbindFailed(final SNettySrv sg, final Throwable th) {
		if (listeners.size() > 0) {
			this.execute(new MonitorRunnable<StartStopMonitor>() {
				@Override public void run(StartStopMonitor monitor) {
					monitor.serverUnbindFailed(sg, th);
				}
			}, "serverUnbindFailed");
		}
	}
	
	@Override
	public void serverBind(final SNettySrv sg) {
		if (listeners.size() > 0) {
			this.execute(new MonitorRunnable<StartStopMonitor>() {
				@Override public void run(StartStopMonitor monitor) {
					monitor.serverBind(sg);
				}
			}, "serverBind");
		}
	}
	
	@Override
	public void serverBindFailed(final SNettySrv sg, final Throwable th) {
		if (listeners.size() > 0) {
			this.execute(new MonitorRunnable<StartStopMonitor>() {
				@Override public void run(StartStopMonitor monitor) {
					monitor.serverBindFailed(sg, th);
				}
			}, "serverBindFailed");
		}
	}
	
	/**
	 * Ignores cm. Monitors get their settings from addImplClass, which passes each CodeMap to that
	 * monitor's init.
	 */
	public void setMontiorCfg(CodeMap cm) {
	}
	
}
