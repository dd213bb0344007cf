/*
 * Makes a server and a client key pair with keytool in a temp folder and starts an echo server
 * whose Ssl map names server.p12 as key store and client.cer as trust store. It then connects
 * twice through tlsClient: once presenting client.p12, which must echo, and once with no key,
 * which must get no greeting while the SSL error monitor logs a failed handshake.
 */
package com.lanbelor.netty.server;

import static com.lanbelor.netty.server.NettyTestSupport.echoServer;
import static com.lanbelor.netty.server.NettyTestSupport.map;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanbelor.netty.TestNettyServer;
import com.lanbelor.netty.server.NettyTestSupport.Client;
import com.lanbelor.netty.server.NettyTestSupport.LogCapture;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

public class SslServerTest {

	/** TLS with client certificates made by keytool; a client without a certificate is refused */
	@Test
	public void echoOverTls() throws Exception {
		File dir = NettyTestSupport.tempDir();
		NettyTestSupport.selfSigned(dir, "server");
		NettyTestSupport.selfSigned(dir, "client");
		int port = NettyTestSupport.freePort();
		NettyTestSupport.useMaps(echoServer("Tls", port, "sslServerConfig", "Ssl"),
				map("Ssl", "keyStoreFile", new File(dir, "server.p12"), "keyPwd", "secret", "trustStoreFile", new File(dir, "client.cer"), "trustPwd", "secret"),
				map("Log_SSLErrorMonitor", "implClass", "com.lanbelor.netty.server.monitoring.log4j.SSLErrorMonitorLog4J"));
		TestNettyServer srv = NettyTestSupport.start();
		// The capture is attached before the refused connection, so its handshake failure is
		// logged while the capture listens.
		try (LogCapture log = new LogCapture()) {
			try (Client c = new Client(tlsClient(dir, true).getSocketFactory().createSocket("127.0.0.1", port))) {
				c.send("echome");
				assertTrue(c.readUntil("echo everything", 5000).contains("Hello from"));
				c.send("over tls");
				assertTrue(c.readUntil("ECHO :over tls", 5000).endsWith("ECHO :over tls"));
			}
			SSLSocket s = (SSLSocket) tlsClient(dir, false).getSocketFactory().createSocket("127.0.0.1", port);
			try (Client c = new Client(s)) {
				c.send("echome");
				// Either the read ends without the greeting or the handshake failure throws; both
				// pass, since the catch below takes any exception.
				assertFalse(c.readUntil("Hello from", 3000).contains("Hello from"));
			} catch (Exception e) {
				// refused during the handshake
			}
			assertNotNull(log.waitFor(5000, "<<Tls>> inBoundHandshakeFailed"));
		} finally {
			srv.stopServers(true);
		}
	}

	/** trusts the server's certificate and, if withCert, shows the client's */
	private static SSLContext tlsClient(File dir, boolean withCert) throws Exception {
		// load(null, null) creates an empty store, needed before the server certificate is added
		// as the only trusted entry.
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		try (FileInputStream in = new FileInputStream(new File(dir, "server.cer"))) {
			trust.setCertificateEntry("server", CertificateFactory.getInstance("X.509").generateCertificate(in));
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		// Without withCert the key store stays empty, so the client has no certificate to send
		// when the server asks for one.
		keys.load(withCert ? new FileInputStream(new File(dir, "client.p12")) : null, "secret".toCharArray());
		kmf.init(keys, "secret".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		// A null random source makes the context use the default SecureRandom.
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return ctx;
	}
}
