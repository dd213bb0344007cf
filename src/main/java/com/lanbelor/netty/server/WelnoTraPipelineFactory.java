/*
 * Builds a fresh Netty pipeline for each channel of an SNettySrv. When the server has an SSL
 * context factory, an SslHandler in server mode, configured from that factory, is added first
 * under the name "ssl". The handlers from the server's completeInitPipeline list are then appended
 * in list order under each wrapper's name. sslNamename is only a log prefix, either "NO SSL" or
 * protocol_algorithm.
 */
package com.lanbelor.netty.server;

import com.lanbelor.netty.server.handler.SNettyChannelUpstreamWrapper;
import com.lanbelor.xds.codes.mapping.CMUtil;

import java.util.ArrayList;

import javax.net.ssl.SSLEngine;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.ssl.SslHandler;

/**
 * factory to create ChannelPipeline - on which pipeline Channel is executed
 */
public class WelnoTraPipelineFactory implements ChannelPipelineFactory {

    private static Logger log = Logger.getLogger(WelnoTraPipelineFactory.class);

    private SNettySrv prox = null;
	private String sslNamename = "NO SSL";
	
    /**
     * Constructor
     *  
     * @param prox	SNettySrv instance
     */
    public WelnoTraPipelineFactory(SNettySrv prox) {
        this.prox = prox;
		if( prox.getSSLServerContextFac() != null )
			sslNamename = prox.getSSLServerContextFac().getProtocol() + "_" + prox.getSSLServerContextFac().getAlgorithm();
		
        log.info( sslNamename + " init :" + prox.getName() + ", is SSL :" + (prox.getSSLServerContextFac() != null) );
    }

    /**
     * return a new ChannelPipeline 
     * add SSL handler if configured
     * add the handlers provided by the server
     */
    public ChannelPipeline getPipeline() throws Exception {
        ChannelPipeline p = Channels.pipeline();

        // For SSL
        if( prox.getSSLServerContextFac() != null ) {
			
			// Read from the SSL factory's config map, with true passed as the default.
			boolean sessionReuseHints = CMUtil.getCIValueBool( prox.getSSLServerContextFac().getCfgMap(), "sessionReuseHints", true);

            if (log.isDebugEnabled()) {
                log.info( sslNamename + " getPipeline - SSL is enabled - createSSLEngine for host :" + prox.getServerInet().getHostName() + ", port :" + prox.getServerInet().getPort() + 
						", wantClientAuth :" + prox.getSSLServerContextFac().isWantClientAuth() + ", needClientAuth :" + prox.getSSLServerContextFac().isNeedClientAuth() + 
						", provide sslSessionReuseHints :" + sessionReuseHints);
            }

			SSLEngine engine = null;
			
			// host and port are passed as hints for SSL session reuse
			if( sessionReuseHints )
				engine = prox.getSSLServerContextFac().getContext().createSSLEngine( prox.getServerInet().getHostName(), prox.getServerInet().getPort() );
			else 
				engine = prox.getSSLServerContextFac().getContext().createSSLEngine();
		
			// The client-auth flags are set only when true. If both are true, the later
			// setNeedClientAuth call replaces the want setting, because SSLEngine keeps just one
			// of the two.
			if( prox.getSSLServerContextFac().isWantClientAuth() )
				engine.setWantClientAuth( prox.getSSLServerContextFac().isWantClientAuth() );
			if( prox.getSSLServerContextFac().isNeedClientAuth() )
				engine.setNeedClientAuth( prox.getSSLServerContextFac().isNeedClientAuth() );
				
            engine.setUseClientMode(false); // server mode
			
			// set enabled Cipher Suites and SSL protocols
			prox.getSSLServerContextFac().setEnabledCiphersAndProtocols( engine );
			
            SslHandler sslHandler = new SslHandler(engine);
			
			// Renegotiation follows the factory flag, and a warning is logged whenever it is on.
			sslHandler.setEnableRenegotiation( prox.getSSLServerContextFac().isEnableRenegotiation() );
			if( prox.getSSLServerContextFac().isEnableRenegotiation() )
				log.warn("Renegotiation is enabled - check security issue 'http://cve.mitre.org/cgi-bin/cvename.cgi?name=CVE-2009-3555\">CVE-2009-3555\"'");
			
            // Added before the server's handlers so that inbound data is decrypted before they see
            // it.
            p.addLast("ssl", sslHandler);
		}

        // retrieve handlers from server
        ArrayList<SNettyChannelUpstreamWrapper> pips = prox.completeInitPipeline();
		
        // An empty list would leave the pipeline with no application handler, so channel setup
        // fails with an exception instead.
        if( pips.size() == 0 ) {
            // should'nt happen
            throw new Exception("NO SNettyChannelUpstreamWrapper found !");
        }

		
        for( int i = 0; i < pips.size(); i++) {
            SNettyChannelUpstreamWrapper pip = pips.get(i);

            if (log.isDebugEnabled()) {
                log.debug( sslNamename + " add new handler :" + pip.name() );
            }

            // Netty rejects a duplicate name with IllegalArgumentException, so wrapper names must
            // differ from each other and from "ssl".
            p.addLast(pip.name(), pip.handler() );
        }

        if (log.isDebugEnabled()) {
            log.debug( sslNamename + " return new ChannelPipeline for WelnoTra :" + prox.getName() );
        }

        return p;
    }
}
