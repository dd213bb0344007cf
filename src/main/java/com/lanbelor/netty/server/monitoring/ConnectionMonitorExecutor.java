/*
 * Fans connection open and close events out to configured listeners. When at least one listener
 * exists, each method wraps the call in a MonitorRunnable and queues it on the inherited
 * single-thread executor, tagged with its own method name for pattern filtering. The arguments are
 * captured as finals, so the listener sees them later on the worker thread.
 */
package com.lanbelor.netty.server.monitoring;

import com.lanbelor.netty.server.SNettySrv;
import com.lanbelor.xds.codes.mapping.CodeMap;

import java.net.SocketAddress;

public class ConnectionMonitorExecutor extends MonitorExecuter implements ConnectionMonitor {
	
	public void setMontiorCfg(CodeMap cm) {
	}

	
	@Override
	public void inboundChannelOpen(final SNettySrv sg, final SocketAddress remote,
			final SocketAddress local) {
		// Skipping when the list is empty avoids creating and queuing a task that would loop over
		// nothing.
		if (listeners.size() > 0) {
			// The string passed with the task must equal the method name, because listeners'
			// include and exclude patterns are matched against it.
			this.execute(new MonitorRunnable<ConnectionMonitor>() {
				@Override public void run(ConnectionMonitor monitor) {
					monitor.inboundChannelOpen(sg, remote, local);
				}
			}, "inboundChannelOpen");
		}
	}

	@Override
	public void inboundChannelClosed(final SNettySrv sg, final SocketAddress remote,
			final SocketAddress local) {
		if (listeners.size() > 0) {
			this.execute(new MonitorRunnable<ConnectionMonitor>() {
				@Override public void run(ConnectionMonitor monitor) {
					monitor.inboundChannelClosed(sg, remote, local);
				}
			}, "inboundChannelClosed");
		}
	}

	@Override
	public void outboundChannelOpen(final SNettySrv sg, final SocketAddress remote,
			final SocketAddress local) {
		if (listeners.size() > 0) {
			this.execute(new MonitorRunnable<ConnectionMonitor>() {
				@Override public void run(ConnectionMonitor monitor) {
					monitor.outboundChannelOpen(sg, remote, local);
				}
			}, "outboundChannelOpen");
		}
	}

	@Override
	public void outboundChannelClosed(final SNettySrv sg, final SocketAddress remote,
			final SocketAddress local) {
		if (listeners.size() > 0) {
			this.execute(new MonitorRunnable<ConnectionMonitor>() {
				@Override public void run(ConnectionMonitor monitor) {
					monitor.outboundChannelClosed(sg, remote, local);
				}
			}, "outboundChannelClosed");
		}
	}

	
}
