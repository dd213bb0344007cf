/*
 * Forwards error and timeout events to listeners asynchronously. Each method checks the listener
 * count, builds a MonitorRunnable over its final arguments and queues it tagged with the method
 * name. Delivery happens later on the executor thread, after the caller has returned.
 */
package com.lanbelor.netty.server.monitoring;

import com.lanbelor.netty.inet.NormalInetAddress;
import com.lanbelor.netty.server.SNettySrv;
import com.lanbelor.xds.codes.mapping.CodeMap;

import java.net.SocketAddress;

public class InOutBoundErrorMonitorExecutor extends MonitorExecuter implements InOutBoundErrorMonitor {
	
	public void setMontiorCfg(CodeMap cm) {
	}

	
	@Override
	public void inboundError(final SNettySrv sg, final String protocol,
			final SocketAddress remote, final SocketAddress local, final Throwable e) {
		if (listeners.size() > 0) {
			this.execute(new MonitorRunnable<InOutBoundErrorMonitor>() {
				// The task casts each BaseMonitor to InOutBoundErrorMonitor here, so a configured
				// class lacking this interface throws ClassCastException, which
				// MonitorExecuter.execute logs before moving to the next listener.
				@Override public void run(InOutBoundErrorMonitor monitor) {
					monitor.inboundError(sg, protocol, remote, local, e);
				}
			}, "inboundError");
		}
	}

	@Override
	public void outboundError(final SNettySrv sg, final String protocol,
			final SocketAddress remote, final SocketAddress local, final Throwable e) {
		if (listeners.size() > 0) {
			this.execute(new MonitorRunnable<InOutBoundErrorMonitor>() {
				@Override public void run(InOutBoundErrorMonitor monitor) {
					monitor.outboundError(sg, protocol, remote, local, e);
				}
			}, "outboundError");
		}
	}

	@Override
	public void outboundConnectError(final SNettySrv sg, final String protocol, final NormalInetAddress addr,
			final SocketAddress remote, final SocketAddress local, final Throwable e) {
		if (listeners.size() > 0) {
			this.execute(new MonitorRunnable<InOutBoundErrorMonitor>() {
				@Override public void run(InOutBoundErrorMonitor monitor) {
					monitor.outboundConnectError(sg, protocol, addr, remote, local, e);
				}
			}, "outboundConnectError");
		}
	}

	@Override
	public void readWriteTimeOut(final SNettySrv sg, final String protocol, final NormalInetAddress addr,
			final SocketAddress remote, final SocketAddress local, final String message, final String timeoutType) {
		// Timeouts are filtered under the name readWriteTimeOut, so an exclude pattern of .*Error
		// drops all three error methods but still delivers timeouts.
		if (listeners.size() > 0) {
			this.execute(new MonitorRunnable<InOutBoundErrorMonitor>() {
				@Override public void run(InOutBoundErrorMonitor monitor) {
					monitor.readWriteTimeOut(sg, protocol, addr, remote, local, message, timeoutType);
				}
			}, "readWriteTimeOut");
		}
	}
}
