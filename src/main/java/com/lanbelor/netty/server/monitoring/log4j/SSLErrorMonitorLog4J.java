/*
 * Logs failed SSL handshakes on inbound and outbound connections at ERROR. Each line carries the
 * server name, both addresses and the error message, and the throwable is attached so its stack
 * trace is printed.
 */
package com.lanbelor.netty.server.monitoring.log4j;

import com.lanbelor.netty.server.SNettySrv;
import com.lanbelor.netty.server.monitoring.BaseMonitor;
import com.lanbelor.netty.server.monitoring.SSLErrorMonitor;

import java.net.SocketAddress;

import org.apache.log4j.Logger;

public class SSLErrorMonitorLog4J extends BaseMonitor implements SSLErrorMonitor
{
	// ////////////////////////////////////////////////////////////////// static
	private static Logger l = Logger.getLogger(SSLErrorMonitorLog4J.class);

	// ///////////////////////////////////////////////////////////////////////// METHODS
	@Override
	public void inBoundHandshakeFailed(SNettySrv sg, SocketAddress remote, SocketAddress local, Throwable e)
	{
		// sg must be non-null for getName; a null e yields 'err :null' and the line is logged
		// without a stack trace.
		l.error("<<" + sg.getName() + ">> inBoundHandshakeFailed FROM :" + remote + ", TO :" + local + ", err :" + (e != null ? e.getMessage() : null), e);
	}

	@Override
	public void outBoundHandshakeFailed(SNettySrv sg, SocketAddress remote, SocketAddress local, Throwable e)
	{
		l.error("<<" + sg.getName() + ">> outBoundHandshakeFailed FROM :" + remote + ", TO :" + local + ", err :" + (e != null ? e.getMessage() : null), e);
	}
}
