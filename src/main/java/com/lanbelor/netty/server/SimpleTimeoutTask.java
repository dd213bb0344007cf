/*
 * Closes an idle connection when it has not been touched for a configured read/write time. The
 * constructor arms a one-shot timer on a single wheel timer shared by all connections. touch only
 * records the current time. Each timer run either closes the channel or re-arms itself for
 * whatever is left of the window since the last touch, so each task has at most one pending
 * timeout. stop cancels that timeout, and a timeout of zero or less turns every method into a
 * no-op.
 */
package com.lanbelor.netty.server;

import com.lanbelor.netty.server.monitoring.BaseMonitorExecuters;

import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.util.HashedWheelTimer;
import org.jboss.netty.util.Timeout;
import org.jboss.netty.util.TimerTask;

public class SimpleTimeoutTask implements TimerTask {
	/**
	 * Shared by every instance, so one timer thread checks all connections; the 500 ms tick means
	 * an expiry can be noticed up to about one tick late.
	 */
	private static HashedWheelTimer timer = new HashedWheelTimer(500, TimeUnit.MILLISECONDS);
	private Logger l = Logger.getLogger(SimpleTimeoutTask.class);
	private ChannelHandlerContext ctx = null;
	/**
	 * Starts at construction time, so a connection that never sends anything times out one full
	 * window after it was opened.
	 */
	private long lastTouch = System.currentTimeMillis();
	private long timeoutMillis = 3000;
	private Timeout timeout;
	private SNettySrv srv = null;

	public SimpleTimeoutTask(ChannelHandlerContext ctx, SNettySrv srv) {
		this.ctx = ctx;
		this.srv = srv;
		// Replaces the 3000 default; a value of zero or less disables the check entirely and
		// leaves timeout null.
		this.timeoutMillis = srv.getReadWriteTimout();
		if (timeoutMillis <= 0) {
			l.debug("init with connectTimeoutMillis :" + timeoutMillis + " - NO timout used");
		} else {
			l.debug("init with connectTimeoutMillis :" + timeoutMillis);
			timeout = timer.newTimeout(this, timeoutMillis, TimeUnit.MILLISECONDS);
		}
	}

	public void touch(String what) {
		if (timeoutMillis <= 0) {
			return;
		}
		if (l.isTraceEnabled()) {
			l.trace("touch from '" + what + "' - lastTouch '" + (System.currentTimeMillis() - lastTouch) + ".ms' ago");
		}
		// Only stamps the time and does not reschedule anything; the next run reads this value to
		// work out how much longer to wait.
		this.lastTouch = System.currentTimeMillis();
	}

	public synchronized void stop() {
		if (timeoutMillis <= 0) {
			return;
		}
		if (timeout != null) {
			if (l.isTraceEnabled()) {
				l.trace("stop - lastTouch '" + (System.currentTimeMillis() - lastTouch) + ".ms' ago");
			}
			// A run still queued on the wheel will see isCancelled and return instead of
			// re-arming.
			timeout.cancel();
			timeout = null;
		}
	}

	@Override
	public void run(Timeout tim) throws Exception {
		if (timeoutMillis <= 0) {
			return;
		}
		if (tim.isCancelled()) {
			if (l.isTraceEnabled()) {
				l.trace("run - timer is cancelled - lastTouch '" + (System.currentTimeMillis() - lastTouch) + ".ms' ago");
			}
			return;
		}

		if (ctx.getChannel().isOpen() == false) {
			if (l.isTraceEnabled()) {
				l.trace("run - channel is not anymore open - lastTouch '" + (System.currentTimeMillis() - lastTouch) + ".ms' ago");
			}
			// A closed channel needs no further checks, so the chain of timeouts ends here instead
			// of being re-armed.
			stop();
			return;
		}

		long now = System.currentTimeMillis();
		long lastTouchAgo = now - lastTouch;
		if (l.isTraceEnabled()) {
			l.trace("run - lastTouchAgo :" + lastTouchAgo + ".ms, timeout :" + timeoutMillis + ".ms");
		}
		// Example: with a 3000 ms timeout, a last touch 3200 ms ago takes this branch, while a
		// last touch 1200 ms ago takes the else branch.
		if (lastTouchAgo >= timeoutMillis) {
			l.error("run - timeout exceeded  lastTouchAgo :" + lastTouchAgo + ".ms, timeout :" + timeoutMillis + ".ms \n\t\t\t closing channel");
			// write error message and close connection
			try {
				String error = "Timeout - (lastTouchAgo :" + lastTouchAgo + ".ms, timeout :" + timeoutMillis + ".ms) - remoteAddress: " + ctx.getChannel().getRemoteAddress() + ", localAddress: " + ctx.getChannel().getLocalAddress();
				// The error monitor gets "?" as the transaction label and the same text for both
				// message arguments.
				BaseMonitorExecuters.inOutBoundErrorMonitor.readWriteTimeOut(srv, "?", null, ctx.getChannel().getRemoteAddress(), ctx.getChannel().getLocalAddress(), error, error);
				byte[] bb = error.getBytes();
				ChannelBuffer cb = ChannelBuffers.buffer(bb.length);
				cb.writeBytes(bb);
				l.error(" write error buffer to inbound channel and close channel !");
				// The error text is sent to the peer first; ChannelFutureListener.CLOSE closes the
				// channel once that write completes, whether or not it succeeded.
				ctx.getChannel().write(cb).addListener(ChannelFutureListener.CLOSE);
			} catch (Throwable thr) {
				// If building or sending the message fails, the channel is still closed directly;
				// only a failing close is passed, wrapped, to the timer.
				try {
					ctx.getChannel().close();
				} catch (Throwable th) {
					throw new Exception(th);
				}
			}
		} else {
			// Waits only for the rest of the window: a 3000 ms timeout with a last touch 1200 ms
			// ago gives 1800 ms, after which the check runs again.
			long nextDelay = timeoutMillis - (now - lastTouch);
			if (nextDelay <= 0) {
				if (l.isTraceEnabled()) {
					l.trace("run - schedule new timer to original timeout :" + timeoutMillis + ".ms");
				}
				// A remainder that is not positive falls back to a full window.
				timeout = timer.newTimeout(this, timeoutMillis, TimeUnit.MILLISECONDS);
			} else {
				if (l.isTraceEnabled()) {
					l.trace("run - schedule new timer to dynamic calculated timeout :" + nextDelay + ".ms");
				}
				timeout = timer.newTimeout(this, nextDelay, TimeUnit.MILLISECONDS);
			}
		}
	}
}
