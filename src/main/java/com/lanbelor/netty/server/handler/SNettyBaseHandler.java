/*
 * Acts as the first upstream handler of an inbound server connection, doing per-connection
 * bookkeeping before events go on to later handlers. On open it reports to the connection monitors
 * and throttle counters and arms the idle timeout task. Every received buffer touches that task,
 * is counted by the throttle and is optionally logged. On close the counters are decreased and the
 * task is stopped. With STARTTLS configured, the SSL handler is taken out of the pipeline at open
 * and held until starTTLS puts it back; otherwise any SSL handler in the pipeline starts its
 * handshake on connect. Errors are reported and, by default, close the channel.
 */
package com.lanbelor.netty.server.handler;

import com.lanbelor.netty.server.SNettySrv;
import com.lanbelor.netty.server.SimpleTimeoutTask;
import com.lanbelor.netty.server.monitoring.BaseMonitorExecuters;
import com.lanbelor.netty.server.monitoring.sys.SysMonitor;

import java.net.InetSocketAddress;

import org.apache.log4j.Logger;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.ssl.SslHandler;

public class SNettyBaseHandler extends SimpleChannelUpstreamHandler {
	private Logger l = Logger.getLogger(SNettyBaseHandler.class);
	private SNettySrv gate = null;
	private boolean logStream = false;
	private String remoteAddress = null;
	/**
	 * Passed to the error monitor as the transaction label; nothing in this class changes it from
	 * "?".
	 */
	private String protocolTransactionStr = "?";
	/**
	 * Log prefix built from this instance's hash code so the lines of one connection can be
	 * grouped; it later gets a :TLS or :PLAIN suffix for the transport in use.
	 */
	private String hashAndprotocolTransactionStr = "<" + this.hashCode() + ">?";
	private SimpleTimeoutTask timeoutTask = null;
	private Object lock = new Object();
	private SslHandler startSSlHandler = null;
	/**
	 * Default true: exceptionCaught closes a still-connected channel after reporting the error.
	 */
	private boolean closeChannelOnError = true;
	private boolean logError = true;

	public SNettyBaseHandler(SNettySrv prox) {
		this.gate = prox;
		this.logStream = gate.isLogStream();
		if (l.isTraceEnabled()) {
			l.trace(hashAndprotocolTransactionStr + " create new instance for :" + prox.getName());
		}
	}

	@Override
	public void handleUpstream(ChannelHandlerContext ctx, ChannelEvent e) throws Exception {
		// Only state events such as open, connected or closed are traced; messages and exceptions
		// pass through without a log line.
		if (l.isDebugEnabled()) {
			if (e instanceof ChannelStateEvent) {
				if (l.isTraceEnabled()) {
					l.trace(hashAndprotocolTransactionStr + " handleUpstream - " + e.toString());
				}
			}
		}
		// The superclass dispatches the event to the specific overrides below, such as channelOpen
		// and messageReceived.
		super.handleUpstream(ctx, e);
	}

	@Override
	public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		l.info(hashAndprotocolTransactionStr + " received channelOpen from :" + e.getChannel().getRemoteAddress() + " to :" + e.getChannel().getLocalAddress());
		BaseMonitorExecuters.connectionMonitor.inboundChannelOpen(gate, e.getChannel().getRemoteAddress(), e.getChannel().getLocalAddress());
		// Counts open connections per remote host address, which requires the remote address to be
		// an InetSocketAddress; channelClosed calls the matching decrease.
		gate.getThrottleImpl().increaseActOpenInputConnections(((InetSocketAddress) e.getChannel().getRemoteAddress()).getAddress().getHostAddress());
		SysMonitor.getInstance().increaseConnectionsIn();
		SysMonitor.getInstance().increaseActOpenInputConnections();
		// Created here because the task needs the context; messageReceived and channelClosed use
		// timeoutTask and rely on this having run first, since it is null until then.
		timeoutTask = new SimpleTimeoutTask(ctx, gate);
		/**
		 * PREPARE STARTTLS
		 */
		if (gate.isUseStartTLS()) {
			// Keeps the SSL handler out of the pipeline so the connection starts in plaintext, and
			// stores it so starTTLS can add the same instance back later.
			startSSlHandler = ctx.getPipeline().remove(SslHandler.class);
		}
		super.channelOpen(ctx, e);
	}

	/**
	 * STARTTLS
	 * 
	 * @param ctx
	 * @throws Exception
	 */
	public void starTTLS(ChannelHandlerContext ctx) throws Exception {
		// Works only after channelOpen or removeTTLS has stored a handler.
		if (startSSlHandler == null) {
			throw new Exception("SNettyBaseHandler startSSlHandler == null - unable to starTTLS!");
		}
		l.info(hashAndprotocolTransactionStr + " received starTTLS trigger - add SSLHandler to Pipeline on plain channel");
		// Added first, so raw bytes from the socket are decrypted before any other handler sees
		// them.
		ctx.getPipeline().addFirst("ssl", startSSlHandler);
		this.hashAndprotocolTransactionStr = "<" + this.hashCode() + ":TLS>";
	}

	public void removeTTLS(ChannelHandlerContext ctx) throws Exception {
		l.info(hashAndprotocolTransactionStr + " received removeTTLS trigger - remove SSLHandler from Pipeline");
		// Keeps the removed handler so a later starTTLS can add it back.
		startSSlHandler = ctx.getPipeline().remove(SslHandler.class);
		this.hashAndprotocolTransactionStr = "<" + this.hashCode() + ":PLAIN>";
	}

	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		// Starts the handshake before later handlers receive channelConnected.
		performeSSLHandshake(ctx, e.getChannel());
		super.channelConnected(ctx, e);
	}

	private void performeSSLHandshake(ChannelHandlerContext ctx, final Channel c) {
		// When STARTTLS removed the handler at open, nothing is found here and the connection is
		// labelled plain.
		final SslHandler sslHandler = ctx.getPipeline().get(SslHandler.class);
		if (l.isDebugEnabled()) {
			l.debug(hashAndprotocolTransactionStr + " performeSSLHandshake , SSL used :" + (sslHandler != null));
		}
		if (sslHandler != null) {
			this.hashAndprotocolTransactionStr = "<" + this.hashCode() + ":TLS>";
			l.info(hashAndprotocolTransactionStr + " server SSL handshake start - server '" + gate.getServerInet() + "', client '" + c.getRemoteAddress() + "'");
			final ChannelFuture handshakeFuture = sslHandler.handshake();
			handshakeFuture.addListener(new ChannelFutureListener() {
				@Override
				public void operationComplete(ChannelFuture future) throws Exception {
					if (handshakeFuture.isSuccess()) {
						l.info(hashAndprotocolTransactionStr + " server SSL handshake - success for - " + gate.getServerInet() + " - usedCipherSuite '" + sslHandler.getEngine().getSession().getCipherSuite() + "', needClientAuth :" + sslHandler.getEngine().getNeedClientAuth() + "', wantClientAuth :" + sslHandler.getEngine().getWantClientAuth());
					} else {
						l.error(hashAndprotocolTransactionStr + " server SSL handshake - FAILED - needClientAuth :" + sslHandler.getEngine().getNeedClientAuth() + "', wantClientAuth :" + sslHandler.getEngine().getWantClientAuth());
						if (sslHandler.getEngine().getSession() == null) {
							l.error(hashAndprotocolTransactionStr + " server SSL handshake - FAILED for - SSL Session IS NULL - closing channel");
						} else {
							l.error(hashAndprotocolTransactionStr + " server SSL handshake - FAILED for - " + gate.getServerInet() + " - usedCipherSuite '" + sslHandler.getEngine().getSession().getCipherSuite() + "' - closing channel");
						}
						if (handshakeFuture.getCause() != null) {
							l.error(hashAndprotocolTransactionStr + " server SSL handshake - FAILED for - closing channel - reason :" + handshakeFuture.getCause().getMessage(), handshakeFuture.getCause());
						} else {
							l.error(hashAndprotocolTransactionStr + " server SSL handshake - FAILED for - unknown reason - handshakeFuture.cause == NULL - closing channel");
						}
						BaseMonitorExecuters.sslErrorMonitor.inBoundHandshakeFailed(gate, handshakeFuture.getChannel().getRemoteAddress(), handshakeFuture.getChannel().getLocalAddress(), future.getCause());
						// A failed handshake always ends the connection, after it has been logged
						// and reported to the SSL error monitor.
						handshakeFuture.getChannel().close();
					}
				}
			});
		} else {
			this.hashAndprotocolTransactionStr = "<" + this.hashCode() + ":PLAIN>";
		}
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
		// timeout
		timeoutTask.touch("messageReceived");
		/**
		 * throttle handler
		 */
		gate.getThrottleImpl().dataReceived(((ChannelBuffer) e.getMessage()).capacity());
		if (l.isDebugEnabled()) {
			l.debug(hashAndprotocolTransactionStr + " IN buffer size :" + ((ChannelBuffer) e.getMessage()).capacity());
		}
		if (gate.isHexDump()) {
			l.info(hashAndprotocolTransactionStr + " write IN buffer - message.hexDump :\n" + ChannelBuffers.hexDump(((ChannelBuffer) e.getMessage())));
		}
		if (gate.isLogStream()) {
			ChannelBuffer msg = ((ChannelBuffer) e.getMessage());
			// The reader index is saved and restored so that logging leaves the buffer unread for
			// the next handler.
			int rIndex = msg.readerIndex();
			byte[] b = new byte[msg.readableBytes()];
			msg.readBytes(b);
			msg.readerIndex(rIndex);
			// new String uses the platform default charset, so non-text bytes may print as
			// replacement characters.
			l.info(hashAndprotocolTransactionStr + " IN buffer - message :\n" + new String(b));
		}
		if (gate.isByteDump()) {
			ChannelBuffer msg = ((ChannelBuffer) e.getMessage());
			int rIndex = msg.readerIndex();
			byte[] b = new byte[msg.readableBytes()];
			msg.readBytes(b);
			msg.readerIndex(rIndex);
			l.info(hashAndprotocolTransactionStr + " write OUT buffer - message.byteDump b.size :" + b.length + "\n");
			// Logs one line per byte, showing both its character and its numeric value, so a large
			// buffer gives as many log lines as it has bytes.
			for (int i = 0; i < b.length; i++) {
				l.error("write OUT buffer - message.byteDump '" + new String(new byte[] { b[i] }) + "|" + b[i] + "'");
			}
		}
		// The buffer goes on to the next upstream handler with its reader index unchanged.
		super.messageReceived(ctx, e);
	}

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		gate.getThrottleImpl().decreaseActOpenInputConnections();
		l.info(hashAndprotocolTransactionStr + " channelClosed from :" + e.getChannel().getRemoteAddress() + " to :" + e.getChannel().getLocalAddress());
		SysMonitor.getInstance().decreaseActOpenInputConnections();
		BaseMonitorExecuters.connectionMonitor.inboundChannelClosed(gate, e.getChannel().getRemoteAddress(), e.getChannel().getLocalAddress());
		// Cancels the pending idle check so the shared timer no longer holds this connection.
		timeoutTask.stop();
		super.channelClosed(ctx, e);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
		// The exception is first handed to later handlers, then logged, reported and acted on
		// here.
		super.exceptionCaught(ctx, e);
		if (logError) {
			l.error(hashAndprotocolTransactionStr + " exceptionCaught - ", e.getCause());
		}
		BaseMonitorExecuters.inOutBoundErrorMonitor.inboundError(gate, protocolTransactionStr, e.getChannel().getRemoteAddress(), e.getChannel().getLocalAddress(), e.getCause());
		if (closeChannelOnError) {
			// A channel that is no longer connected is not closed again.
			if (e.getChannel().isConnected()) {
				l.debug(hashAndprotocolTransactionStr + " exceptionCaught - closeChannelOnError == true - closing channel...");
				e.getChannel().close();
			}
		}
	}

	/**
	 * @return the closeChannelOnError
	 */
	public boolean isCloseChannelOnError() {
		return closeChannelOnError;
	}

	/**
	 * @param closeChannelOnError the closeChannelOnError to set
	 */
	public void setCloseChannelOnError(boolean closeChannelOnError) {
		this.closeChannelOnError = closeChannelOnError;
	}

	public SNettySrv getSrv() {
		return this.gate;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	/**
	 * @param logStream the logStream to set
	 */
	public void setLogStream(boolean logStream) {
		this.logStream = logStream;
	}

	/**
	 * @return the logStream
	 */
	public boolean isLogStream() {
		return logStream;
	}

	/**
	 * @return the timeoutTask
	 */
	public SimpleTimeoutTask getTimeoutTask() {
		return timeoutTask;
	}

	/**
	 * @return the lock
	 */
	public Object getLock() {
		return lock;
	}

	/**
	 * @return the logError
	 */
	public boolean isLogError() {
		return logError;
	}

	/**
	 * @param logError the logError to set
	 */
	public void setLogError(boolean logError) {
		this.logError = logError;
	}
}
