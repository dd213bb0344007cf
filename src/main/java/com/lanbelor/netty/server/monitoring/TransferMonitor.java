/*
 * Callback contract for each inbound or outbound message, reporting the server, protocol, both
 * socket addresses and a long capacity.
 */
package com.lanbelor.netty.server.monitoring;

import com.lanbelor.netty.server.SNettySrv;

import java.net.SocketAddress;

public interface TransferMonitor {
	
	public void inboundMessage(SNettySrv sg, String protocol, SocketAddress remote,
			SocketAddress local, long capacity);
	public void outboundMessage(SNettySrv sg, String protocol, SocketAddress remote,
			SocketAddress local, long capacity);
}
