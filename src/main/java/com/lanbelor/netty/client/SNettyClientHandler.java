/*
 * Client-side upstream handler for a load test. Once connected, it starts an SSL handshake if the
 * pipeline has an SslHandler. When a message arrives, it writes loopCnt zero-filled buffers with a
 * pause after each one, then closes the channel. Any exception is logged and also closes the
 * channel.
 */
package com.lanbelor.netty.client;

import org.apache.log4j.Category;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.ssl.SslHandler;

/**
 * implements client logic
 */
public class SNettyClientHandler extends SimpleChannelUpstreamHandler {

    private static Category log = Category.getInstance(SNettyClientHandler.class.getName());

    /**
     * Number of buffers written after a message arrives; zero or a negative value writes none.
     */
    int loopCnt;
    int bufferSize;
    /**
     * Pause in milliseconds after each write, taken on the thread that delivered the message.
     */
    int sleep;

    public SNettyClientHandler(int loopCnt, int bufferSize, int sleep) {
        super();
        this.loopCnt = loopCnt;
        this.sleep = sleep;
        this.bufferSize = bufferSize;
    }

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
        log.info("channelConnected .");
        // Get the SslHandler in the current pipeline, if any.
        final SslHandler sslHandler = ctx.getPipeline().get(SslHandler.class);
        log.info("handshake start .");
        // handshake() is only started here, not awaited, so the next log line does not mean the
        // handshake has finished.
        if (sslHandler != null)
            sslHandler.handshake();

        log.info("handshake end  .");
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
        String ss = new String( ((ChannelBuffer) e.getMessage()).array() );
        log.info("message received :" + ss + ", loopCnt :" + loopCnt );
        // With loopCnt 3, bufferSize 1024 and sleep 100, three 1024-byte zero buffers are written
        // and the thread blocks for about 300 ms.
        for( int i = 0; i < loopCnt; i++) {
            log.info("write message");
            byte[] bb = new byte[bufferSize];
            ChannelBuffer cb = ChannelBuffers.buffer(bb.length);
            cb.writeBytes( bb );
            e.getChannel().write( cb );
            try {
                Thread.currentThread().sleep( sleep );
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }

        try {
            Thread.currentThread().sleep( 5 );
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }

        // close channel here ...
        if( e.getChannel().isConnected() ) {
            log.info("close channel");
            try {
                e.getChannel().close();
            } catch (Throwable t ) {
                System.err.println("Error closing channel - ignore ..");
            }
        }
        else {
            log.info("channel NOT anymore connected ");
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        log.info("Unexpected exception from downstream.", e.getCause());
        e.getChannel().close();
    }
}
