/*
 * Stand-in for the dcm4che 1.x class org.dcm4che.util.SSLContextAdapter (the toolkit is served by
 * no registry), written from this project's callers, on the JDK's JSSE: key and trust stores,
 * and TLS socket factories limited to the given cipher suites that report handshakes.
 */
package org.dcm4che.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Key and trust managers are set from key stores and built into a fresh TLS SSLContext each time a
 * factory is asked for, with missing managers passed as null so the JDK defaults apply. Client
 * sockets get the given cipher suites and the completed-handshake listeners, and they handshake at
 * once; a failure is reported to the failed-handshake listeners and rethrown. Server sockets get
 * the cipher suites and the client-auth flag, which is true by default. loadKeyStore picks PKCS12
 * for a .p12 name and JKS otherwise, and reads a file path when the string is no valid URL.
 */
public class SSLContextAdapter {

	private KeyManagerFactory keyManagers;
	private TrustManagerFactory trustManagers;
	private boolean needClientAuth = true;
	private final List<HandshakeCompletedListener> completedListeners = new CopyOnWriteArrayList<HandshakeCompletedListener>();
	private final List<HandshakeFailedListener> failedListeners = new CopyOnWriteArrayList<HandshakeFailedListener>();

	public static SSLContextAdapter getInstance() {
		return new SSLContextAdapter();
	}

	/** Loads a JKS or PKCS12 store from a URL or a file path. */
	public KeyStore loadKeyStore(String urlOrPath, char[] password) throws GeneralSecurityException, IOException {
		KeyStore ks = KeyStore.getInstance(urlOrPath.toLowerCase().endsWith(".p12") ? "PKCS12" : "JKS");
		InputStream in;
		try {
			in = new URL(urlOrPath).openStream();
		} catch (java.net.MalformedURLException e) {
			in = new java.io.FileInputStream(new File(urlOrPath));
		}
		try {
			ks.load(in, password);
		} finally {
			in.close();
		}
		return ks;
	}

	public void setKey(KeyStore ks, char[] password) throws GeneralSecurityException {
		keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(ks, password);
	}

	public void setTrust(KeyStore ks) throws GeneralSecurityException {
		trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(ks);
	}

	public void setNeedClientAuth(boolean needClientAuth) {
		this.needClientAuth = needClientAuth;
	}

	public void addHandshakeCompletedListener(HandshakeCompletedListener l) {
		completedListeners.add(l);
	}

	public void addHandshakeFailedListener(HandshakeFailedListener l) {
		failedListeners.add(l);
	}

	private SSLContext context() throws IOException {
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(keyManagers == null ? null : keyManagers.getKeyManagers(),
					trustManagers == null ? null : trustManagers.getTrustManagers(), null);
			return ctx;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public SocketFactory getSocketFactory(final String[] cipherSuites) throws IOException {
		final SocketFactory sf = context().getSocketFactory();
		return new SocketFactory() {
			public Socket createSocket(String host, int port) throws IOException {
				return handshake((SSLSocket) sf.createSocket(host, port));
			}

			public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
				return handshake((SSLSocket) sf.createSocket(host, port, local, localPort));
			}

			public Socket createSocket(InetAddress host, int port) throws IOException {
				return handshake((SSLSocket) sf.createSocket(host, port));
			}

			public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException {
				return handshake((SSLSocket) sf.createSocket(host, port, local, localPort));
			}

			private Socket handshake(SSLSocket s) throws IOException {
				if (cipherSuites != null)
					s.setEnabledCipherSuites(cipherSuites);
				for (HandshakeCompletedListener l : completedListeners)
					s.addHandshakeCompletedListener(l);
				try {
					s.startHandshake();
				} catch (IOException e) {
					for (HandshakeFailedListener l : failedListeners)
						l.handshakeFailed(new HandshakeFailedEvent(s, e));
					throw e;
				}
				return s;
			}
		};
	}

	public ServerSocketFactory getServerSocketFactory(final String[] cipherSuites) throws IOException {
		final ServerSocketFactory ssf = context().getServerSocketFactory();
		return new ServerSocketFactory() {
			public ServerSocket createServerSocket() throws IOException {
				return init((SSLServerSocket) ssf.createServerSocket());
			}

			public ServerSocket createServerSocket(int port) throws IOException {
				return init((SSLServerSocket) ssf.createServerSocket(port));
			}

			public ServerSocket createServerSocket(int port, int backlog) throws IOException {
				return init((SSLServerSocket) ssf.createServerSocket(port, backlog));
			}

			public ServerSocket createServerSocket(int port, int backlog, InetAddress addr) throws IOException {
				return init((SSLServerSocket) ssf.createServerSocket(port, backlog, addr));
			}

			private ServerSocket init(SSLServerSocket ss) {
				if (cipherSuites != null)
					ss.setEnabledCipherSuites(cipherSuites);
				ss.setNeedClientAuth(needClientAuth);
				return ss;
			}
		};
	}
}
