/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.server.Server (the toolkit is served by no
 * registry), written from this project's callers: a TCP (or TLS) server that hands each accepted
 * socket to its handler in a thread of its own, up to maxClients at a time.
 */
package org.dcm4che.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ServerSocketFactory;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;

import org.dcm4che.util.HandshakeFailedEvent;
import org.dcm4che.util.HandshakeFailedListener;

/**
 * Binds a listening socket on start and accepts connections on a daemon thread. A connection
 * arriving while maxClients sockets are open is closed; any other is served on its own daemon
 * thread, where SSL sockets are handshaken first and the registered listeners are told the
 * outcome, then the handler gets the socket. stop closes the listening socket, ending the accept
 * loop, and every tracked client socket.
 */
public class Server {

	public interface Handler {

		void handle(Socket socket) throws IOException;
	}

	private final Handler handler;
	private int port = 104;
	private int maxClients = 50;
	private ServerSocketFactory factory = ServerSocketFactory.getDefault();
	private ServerSocket serverSocket;
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private final List<HandshakeCompletedListener> completedListeners = new CopyOnWriteArrayList<HandshakeCompletedListener>();
	private final List<HandshakeFailedListener> failedListeners = new CopyOnWriteArrayList<HandshakeFailedListener>();

	Server(Handler handler) {
		this.handler = handler;
	}

	public void addHandshakeCompletedListener(HandshakeCompletedListener l) {
		completedListeners.add(l);
	}

	public void addHandshakeFailedListener(HandshakeFailedListener l) {
		failedListeners.add(l);
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setMaxClients(int maxClients) {
		this.maxClients = maxClients;
	}

	public void setServerSocketFactory(ServerSocketFactory factory) {
		this.factory = factory;
	}

	public void start() throws IOException {
		final ServerSocket ss = factory.createServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(port));
		serverSocket = ss;
		Thread t = new Thread(() -> {
			while (!ss.isClosed()) {
				try {
					Socket s = ss.accept();
					if (clients.size() >= maxClients) {
						s.close();
						continue;
					}
					clients.add(s);
					Thread worker = new Thread(() -> serve(s), "dcm-server " + s.getRemoteSocketAddress());
					worker.setDaemon(true);
					worker.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "dcm-server " + port);
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket s) {
		try {
			if (s instanceof SSLSocket) {
				for (HandshakeCompletedListener l : completedListeners)
					((SSLSocket) s).addHandshakeCompletedListener(l);
				try {
					((SSLSocket) s).startHandshake();
				} catch (IOException e) {
					for (HandshakeFailedListener l : failedListeners)
						l.handshakeFailed(new HandshakeFailedEvent(s, e));
					s.close();
					return;
				}
			}
			handler.handle(s);
		} catch (IOException e) {
			try {
				s.close();
			} catch (IOException ignore) {
			}
		} finally {
			clients.remove(s);
		}
	}

	/** Stops listening and closes the sockets of the open associations. */
	public void stop() {
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException ignore) {
		}
		for (Socket s : clients) {
			try {
				s.close();
			} catch (IOException ignore) {
			}
		}
	}
}
