/*
 * Callback contract for SSL handshake failures, one method per direction, each carrying the
 * server, both addresses and the cause.
 */
package com.lanbelor.netty.server.monitoring;

import com.lanbelor.netty.server.SNettySrv;

import java.net.SocketAddress;

public interface SSLErrorMonitor {
	
	public void outBoundHandshakeFailed(SNettySrv sg, SocketAddress remote, SocketAddress local, Throwable e);
	public void inBoundHandshakeFailed(SNettySrv sg, SocketAddress remote, SocketAddress local, Throwable e);
}
