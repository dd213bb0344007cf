/*
 * Logs inbound, outbound, connect and timeout errors at ERROR, tagging each line with the protocol
 * string rather than the server name. The server argument is never read and the calls share no
 * state. No level check guards these calls, unlike the INFO monitors.
 */
package com.lanbelor.netty.server.monitoring.log4j;

import com.lanbelor.netty.inet.NormalInetAddress;
import com.lanbelor.netty.server.SNettySrv;
import com.lanbelor.netty.server.monitoring.BaseMonitor;
import com.lanbelor.netty.server.monitoring.InOutBoundErrorMonitor;

import java.net.SocketAddress;

import org.apache.log4j.Logger;

public class InOutBoundErrorMonitorLog4J extends BaseMonitor implements InOutBoundErrorMonitor
{
	// ////////////////////////////////////////////////////////////////// static
	private static Logger l = Logger.getLogger(InOutBoundErrorMonitorLog4J.class);

	// ///////////////////////////////////////////////////////////////////////// METHODS
	@Override
	public void inboundError(SNettySrv sg, String protocol, SocketAddress remote, SocketAddress local, Throwable e)
	{
		// A null e gives 'err :null' and no stack trace; otherwise the message goes into the text
		// and the throwable is passed on so Log4j can print its stack trace.
		l.error("<<" + protocol + ">> inboundError FROM :" + remote + ", TO :" + local + ", err :" + (e != null ? e.getMessage() : null), e);
	}

	@Override
	public void outboundError(SNettySrv sg, String protocol, SocketAddress remote, SocketAddress local, Throwable e)
	{
		l.error("<<" + protocol + ">> outboundError FROM :" + local + ", TO :" + remote + ", err :" + (e != null ? e.getMessage() : null), e);
	}

	@Override
	public void outboundConnectError(SNettySrv sg, String protocol, NormalInetAddress addr, SocketAddress remote, SocketAddress local, Throwable e)
	{
		// addr is dereferenced here, so it must be non-null; the line shows its inet address
		// followed by the socket address in brackets.
		l.error("<<" + protocol + ">> outboundConnectError FROM :" + local + ", TO :" + addr.getInet() + "[" + remote + "], err :" + (e != null ? e.getMessage() : null), e);
	}

	@Override
	public void readWriteTimeOut(SNettySrv sg, String protocol, NormalInetAddress addr, SocketAddress remote, SocketAddress local, String message, String timeoutType)
	{
		// timeoutType is not written and no throwable is attached. addr is null for inbound timeouts.
		l.error("<<" + protocol + ">> readWriteTimeOut LOCAL :" + local + ", REMOTE :" + (addr != null ? addr.getInet() : null) + "[" + remote + "], \n\t\t\t\t\t\tmessage :" + message);
	}
}
