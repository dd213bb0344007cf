/*
 * Hands message-transfer events to listeners on the inherited executor. When any listener is
 * registered, it queues one task per message, tagged inboundMessage or outboundMessage for pattern
 * filtering.
 */
package com.lanbelor.netty.server.monitoring;

import com.lanbelor.netty.server.SNettySrv;
import com.lanbelor.xds.codes.mapping.CodeMap;

import java.net.SocketAddress;

public class TransferMonitorExecutor extends MonitorExecuter implements TransferMonitor {
	
	public void setMontiorCfg(CodeMap cm) {
	}

	@Override
	public void inboundMessage(final SNettySrv sg, final String protocol, final SocketAddress remote,
			final SocketAddress local, final long capacity) {
		// This runs for every message, so the empty-list check keeps the message path from
		// creating a task when no listener is configured.
		if (listeners.size() > 0) {
			this.execute(new MonitorRunnable<TransferMonitor>() {
				// capacity is a primitive copied into the task, so the listener sees the value
				// passed at call time.
				@Override public void run(TransferMonitor monitor) {
					monitor.inboundMessage(sg, protocol, remote, local, capacity);
				}
			}, "inboundMessage");
		}
	}

	@Override
	public void outboundMessage(final SNettySrv sg, final String protocol, final SocketAddress remote,
			final SocketAddress local, final long capacity) {
		if (listeners.size() > 0) {
			this.execute(new MonitorRunnable<TransferMonitor>() {
				@Override public void run(TransferMonitor monitor) {
					monitor.outboundMessage(sg, protocol, remote, local, capacity);
				}
			}, "outboundMessage");
		}
	}
}
