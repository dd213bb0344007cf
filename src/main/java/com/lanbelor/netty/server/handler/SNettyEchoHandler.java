/*
 * Turns a connection into an interactive echo and admin console when its first buffer is the word
 * echome, and otherwise stays out of the way. Only the first buffer is checked; if it does not
 * match, it and every later buffer go to the next handler unchanged. In echo mode each buffer is
 * handled here and answered. Known commands report the time or host, close the connection, or
 * stop, unbind or rebind servers through the SNettySrv, and any other text is echoed back.
 */
package com.lanbelor.netty.server.handler;

import com.lanbelor.netty.server.SNettySrv;

import java.util.Date;

import org.apache.log4j.Logger;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

public class SNettyEchoHandler extends SimpleChannelUpstreamHandler {
	private Logger l = Logger.getLogger(SNettyEchoHandler.class);
	/**
	 * Set on the first message and never reset, so the echo check runs only once per instance.
	 */
	private boolean firstBufferReceived = false;
	private boolean isEchoConnection = false;
	private SNettySrv nettySrv = null;
	
	public SNettyEchoHandler(SNettySrv nettySrv){
		this.nettySrv = nettySrv;
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
		if (l.isTraceEnabled()) {
			l.trace(" - messageReceived - firstBufferReceived :" + firstBufferReceived + ", isEchoConnection :" + isEchoConnection);
		}
		if (firstBufferReceived == false) {
			firstBufferReceived = true;
			System.out.println("is first buffer received");
			// check for echo pattern
			ChannelBuffer msg = ((ChannelBuffer) e.getMessage());
			int rIndex = msg.readerIndex();
			byte[] b = new byte[msg.readableBytes()];
			msg.readBytes(b);
			// Restored so that a first buffer that does not match reaches the next handler unread.
			msg.readerIndex(rIndex);
			String buffer = new String(b);
			// Surrounding whitespace and case are ignored, so " EchoMe\r\n" matches.
			if (buffer.trim().toLowerCase().equals("echome")) {
				System.out.println("E C H O M E :" + buffer);
				l.info(" - isEchoConnection - received buffer :\n" + buffer);
				isEchoConnection = true;
				writeRsp(e, "Hello from '" + nettySrv.getBaseName() + "' - serverInet :" + nettySrv.getServerInet() + "\n this connection will echo everything received on the inbound to the outbound channel\n");
			} else {
				super.messageReceived(ctx, e);
			}
		} else if (isEchoConnection) {
			ChannelBuffer msg = ((ChannelBuffer) e.getMessage());
			byte[] b = new byte[msg.readableBytes()];
			// In echo mode the buffer is read without restoring its index, because it is not
			// passed on.
			msg.readBytes(b);
			String buffer = new String(b);
			l.info("received buffer :\n" + buffer);
			// help, time, hostname and close must match exactly apart from case and surrounding
			// whitespace, while the server commands only need the trimmed text to start with their
			// name, with case counting.
			if(buffer.trim().equalsIgnoreCase("help")){
				writeRsp(e, "you can use.\nhelp,time,exitServers,stopServers,unbindServer,bindServer,hostname,close :" + new Date()+"\n");
			} else if (buffer.trim().equalsIgnoreCase("time")) {
				writeRsp(e, "ECHO :" + new Date()+"\n");
			} else if (buffer.trim().startsWith("exitServers")) {
				writeRsp(e, "ECHO :unbindServer - will extServers All servers now.....\n");
				nettySrv.stopServers(true);
				// The empty write is queued behind the response and closes the connection once
				// written; then the JVM exits.
				e.getChannel().write(ChannelBuffers.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);
				System.exit(0);
			} else if (buffer.trim().startsWith("stopServers")) {
				writeRsp(e, "ECHO :unbindServer - will stopServers All servers now.....\n");
				nettySrv.stopServers(true);
			} else if (buffer.trim().startsWith("unbindServer")) {
				writeRsp(e, "ECHO :unbindServer - will unbindServer '" + nettySrv.getServerInet() + "' server now.....\n");
				nettySrv.unbindServer();
			} else if (buffer.trim().startsWith("bindServer")) {
				writeRsp(e, "ECHO :unbindServer - will bindServer '" + nettySrv.getServerInet() + "' server now.....\n");
				// bindServer waits for the bind, which Netty refuses on this I/O thread: bind on another thread
				new Thread(() -> {
					try {
						nettySrv.bindServer();
					} catch (Exception x) {
						l.error(" - bindServer failed", x);
					}
				}).start();
			} else if(buffer.trim().equalsIgnoreCase("hostname")) {
				writeRsp(e, "ECHO :" + nettySrv.getServerInet()+"\n");
			} else if(buffer.trim().equalsIgnoreCase("close")) {
				l.info("received CLOSE - closing connection ");
				writeRsp(e, "ECHO :received CLOSE - closing connection\n");
				// Writes happen in order, so the close listener on this empty write fires only
				// after the response before it.
				e.getChannel().write(ChannelBuffers.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);
			} else {
				// Any other input is sent back with an ECHO prefix, keeping its original line
				// break.
				writeRsp(e, "ECHO :" + buffer);
			}
		} else {
			super.messageReceived(ctx, e);
		}
	}

	/**
	 * Writes without a listener, so a failed response is not noticed here; the text is encoded
	 * with the platform default charset.
	 */
	private void writeRsp(MessageEvent e, String rsp) {
		byte[] bb = rsp.getBytes();
		ChannelBuffer cb = ChannelBuffers.buffer(bb.length);
		cb.writeBytes(bb);
		e.getChannel().write(cb);
	}
}
