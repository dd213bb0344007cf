/*
 * Logs each inbound and outbound message at INFO with its protocol, both socket addresses and the
 * capacity value passed by the caller. Nothing is logged when INFO is disabled, and the server
 * argument is never read.
 */
package com.lanbelor.netty.server.monitoring.log4j;

import com.lanbelor.netty.server.SNettySrv;
import com.lanbelor.netty.server.monitoring.BaseMonitor;
import com.lanbelor.netty.server.monitoring.TransferMonitor;

import java.net.SocketAddress;

import org.apache.log4j.Logger;

public class TransferMonitorLog4J extends BaseMonitor implements TransferMonitor
{
	// ////////////////////////////////////////////////////////////////// static
	private static Logger l = Logger.getLogger(TransferMonitorLog4J.class);

	// ///////////////////////////////////////////////////////////////////////// METHODS
	@Override
	public void inboundMessage(SNettySrv sg, String protocol, SocketAddress remote, SocketAddress local, long capacity)
	{
		// The isInfoEnabled guard avoids building a string for every message when INFO is off.
		if (l.isInfoEnabled()) l.info("<<" + protocol + ">> inboundMessage FROM :" + remote + ", TO :" + local + ", message capacity :" + capacity);
	}

	@Override
	public void outboundMessage(SNettySrv sg, String protocol, SocketAddress remote, SocketAddress local, long capacity)
	{
		if (l.isInfoEnabled()) l.info("<<" + protocol + ">> outboundMessage FROM :" + remote + ", TO :" + local + ", message capacity :" + capacity);
	}
}
