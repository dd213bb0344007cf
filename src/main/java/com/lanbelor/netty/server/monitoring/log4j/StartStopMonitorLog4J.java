/*
 * Logs application start and stop, and each server's init, bind and unbind outcome. Successes go
 * to INFO behind an isInfoEnabled check. Failures go to ERROR with the throwable attached so its
 * stack trace is printed. The class holds no state.
 */
package com.lanbelor.netty.server.monitoring.log4j;

import com.lanbelor.netty.server.SNettySrv;
import com.lanbelor.netty.server.monitoring.BaseMonitor;
import com.lanbelor.netty.server.monitoring.StartStopMonitor;

import org.apache.log4j.Logger;

public class StartStopMonitorLog4J extends BaseMonitor implements StartStopMonitor
{
	// ////////////////////////////////////////////////////////////////// static
	private static Logger l = Logger.getLogger(StartStopMonitorLog4J.class);

	// ///////////////////////////////////////////////////////////////////////// METHODS
	@Override
	public void appStarted()
	{
		// Application events carry no server, so they identify the host through the static
		// SNettySrv.getLocalhost().
		if (l.isInfoEnabled()) l.info("appStarted :" + SNettySrv.getLocalhost());
	}

	@Override
	public void appStartFailed(Throwable th)
	{
		l.error("appStartFailed :" + SNettySrv.getLocalhost(), th);
	}

	@Override
	public void appStopped()
	{
		if (l.isInfoEnabled()) l.info("appStopped :" + SNettySrv.getLocalhost());
	}

	@Override
	public void appStopFailed(Throwable th)
	{
		l.error("appStopFailed :" + SNettySrv.getLocalhost(), th);
	}

	@Override
	public void serverInit(SNettySrv sg)
	{
		// Server events log the full sg.toString(), so sg must be non-null; the SNMP monitor sends
		// the shorter toShortString instead.
		if (l.isInfoEnabled()) l.info("serverInit :" + sg.toString());
	}

	@Override
	public void serverInitFailed(SNettySrv sg, Throwable th)
	{
		l.error("serverInitFailed :" + sg.toString(), th);
	}

	@Override
	public void serverUnbind(SNettySrv sg)
	{
		if (l.isInfoEnabled()) l.info("serverUnbind :" + sg.toString());
	}

	@Override
	public void serverUnbindFailed(SNettySrv sg, Throwable th)
	{
		l.error("serverUnbind :" + sg.toString(), th);
	}

	@Override
	public void serverBind(SNettySrv sg)
	{
		if (l.isInfoEnabled()) l.info("serverBind :" + sg.toString());
	}

	@Override
	public void serverBindFailed(SNettySrv sg, Throwable th)
	{
		l.error("serverBindFailed :" + sg.toString(), th);
	}
}
