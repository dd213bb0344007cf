/*
 * Stand-in for the dcm4che 1.x class org.dcm4che.util.HandshakeFailedEvent (the toolkit is served
 * by no registry): the socket whose TLS handshake failed, and why.
 */
package org.dcm4che.util;

import java.io.IOException;
import java.net.Socket;

public class HandshakeFailedEvent {

	private final Socket socket;
	private final IOException exception;

	public HandshakeFailedEvent(Socket socket, IOException exception) {
		this.socket = socket;
		this.exception = exception;
	}

	public Socket getSocket() {
		return socket;
	}

	public IOException getException() {
		return exception;
	}
}
