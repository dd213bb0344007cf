/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.util.HandshakeFailedListener (the toolkit is
 * served by no registry): told when a TLS handshake fails.
 */
package org.dcm4che.util;

public interface HandshakeFailedListener {

	void handshakeFailed(HandshakeFailedEvent event);
}
