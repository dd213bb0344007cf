/*
 * Logs the opening and closing of inbound and outbound channels at INFO, tagging each line with
 * the server's name. Each callback only formats and logs and keeps no state; sg must be non-null
 * because its name is read.
 */
package com.lanbelor.netty.server.monitoring.log4j;

import com.lanbelor.netty.server.SNettySrv;
import com.lanbelor.netty.server.monitoring.BaseMonitor;
import com.lanbelor.netty.server.monitoring.ConnectionMonitor;

import java.net.SocketAddress;

import org.apache.log4j.Logger;

public class ConnectionMonitorLog4J extends BaseMonitor implements ConnectionMonitor
{
	// ////////////////////////////////////////////////////////////////// static
	private static Logger l = Logger.getLogger(ConnectionMonitorLog4J.class);

	// ///////////////////////////////////////////////////////////////////////// METHODS
	@Override
	public void inboundChannelOpen(SNettySrv sg, SocketAddress remote, SocketAddress local)
	{
		// The isInfoEnabled check skips building the message string when INFO is off; inbound
		// lines read FROM remote TO local.
		if (l.isInfoEnabled()) l.info("<<" + sg.getName() + ">> inboundChannelOpen FROM :" + remote + ", TO :" + local);
	}

	@Override
	public void inboundChannelClosed(SNettySrv sg, SocketAddress remote, SocketAddress local)
	{
		if (l.isInfoEnabled()) l.info("<<" + sg.getName() + ">> inboundChannelClosed FROM :" + remote + ", TO :" + local);
	}

	@Override
	public void outboundChannelOpen(SNettySrv sg, SocketAddress remote, SocketAddress local)
	{
		// Outbound lines swap the order and read FROM local TO remote.
		if (l.isInfoEnabled()) l.info("<<" + sg.getName() + ">> outboundChannelOpen FROM :" + local + ", TO :" + remote);
	}

	@Override
	public void outboundChannelClosed(SNettySrv sg, SocketAddress remote, SocketAddress local)
	{
		if (l.isInfoEnabled()) l.info("<<" + sg.getName() + ">> outboundChannelClosed FROM :" + local + ", TO :" + remote);
	}
}
