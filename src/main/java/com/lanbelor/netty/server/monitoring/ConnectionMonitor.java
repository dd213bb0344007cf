/*
 * Callback contract for channel open and close events, split by inbound and outbound direction;
 * each call gets the server plus the remote and local socket addresses.
 */
package com.lanbelor.netty.server.monitoring;

import com.lanbelor.netty.server.SNettySrv;

import java.net.SocketAddress;

public interface ConnectionMonitor {
	
	public void inboundChannelOpen(SNettySrv sg, SocketAddress remote, SocketAddress local);
	public void inboundChannelClosed(SNettySrv sg, SocketAddress remote, SocketAddress local);
	public void outboundChannelOpen(SNettySrv sg, SocketAddress remote, SocketAddress local);
	public void outboundChannelClosed(SNettySrv sg, SocketAddress remote, SocketAddress local);

}
