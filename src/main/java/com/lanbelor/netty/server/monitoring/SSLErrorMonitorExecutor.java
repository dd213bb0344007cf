/*
 * Queues handshake-failure events for registered listeners on the inherited single-thread
 * executor. The method names are the keys that include and exclude patterns test, and nothing is
 * queued when no listener is registered.
 */
package com.lanbelor.netty.server.monitoring;

import com.lanbelor.netty.server.SNettySrv;
import com.lanbelor.xds.codes.mapping.CodeMap;

import java.net.SocketAddress;

public class SSLErrorMonitorExecutor extends MonitorExecuter implements SSLErrorMonitor {
	
	public void setMontiorCfg(CodeMap cm) {
	}

	@Override
	public void outBoundHandshakeFailed(final SNettySrv sg, final SocketAddress remote, final SocketAddress local, final Throwable e) {
		if (listeners.size() > 0) {
			this.execute(new MonitorRunnable<SSLErrorMonitor>() {
				@Override public void run(SSLErrorMonitor monitor) {
					monitor.outBoundHandshakeFailed(sg, remote, local, e);
				}
			}, "outBoundHandshakeFailed");
		}
	}

	@Override
	public void inBoundHandshakeFailed(final SNettySrv sg, final SocketAddress remote, final SocketAddress local, final Throwable e) {
		if (listeners.size() > 0) {
			// Matching is case sensitive, so a pattern such as inbound.* does not select
			// inBoundHandshakeFailed.
			this.execute(new MonitorRunnable<SSLErrorMonitor>() {
				@Override public void run(SSLErrorMonitor monitor) {
					monitor.inBoundHandshakeFailed(sg, remote, local, e);
				}
			}, "inBoundHandshakeFailed");
		}
	}
}
