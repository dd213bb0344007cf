/*
 * Callback contract for errors on inbound and outbound traffic, failed outbound connects and read
 * or write timeouts. Each call carries the server, a protocol string and both socket addresses;
 * connect errors and timeouts also receive a NormalInetAddress.
 */
package com.lanbelor.netty.server.monitoring;

import com.lanbelor.netty.inet.NormalInetAddress;
import com.lanbelor.netty.server.SNettySrv;

import java.net.SocketAddress;

public interface InOutBoundErrorMonitor {
	
	public void inboundError(SNettySrv sg, String protocol, SocketAddress remote,
			SocketAddress local, Throwable e);
	public void outboundError(SNettySrv sg, String protocol, SocketAddress remote,
			SocketAddress local, Throwable e);
	public void outboundConnectError(SNettySrv sg, String protocol,
			NormalInetAddress addr, SocketAddress remote, SocketAddress local,
			Throwable e);
	public void readWriteTimeOut(SNettySrv sg, String protocol, NormalInetAddress addr,
			SocketAddress remote, SocketAddress local, String message,
			String timeoutType);
}
