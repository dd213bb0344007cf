/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.server.DcmHandler (the toolkit is served by no
 * registry), written from this project's callers: the server handler that negotiates each
 * association with the acceptor policy and serves it with the service registry. PackPDVs is
 * kept but has no effect, as the stand-in's own framing sends each P-DATA value in its own frame.
 */
package org.dcm4che.server;

import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dcm4che.net.AcceptorPolicy;
import org.dcm4che.net.Association;
import org.dcm4che.net.AssociationFactory;
import org.dcm4che.net.AssociationListener;
import org.dcm4che.net.DcmServiceRegistry;

public class DcmHandler implements Server.Handler {

	private AcceptorPolicy policy;
	private final DcmServiceRegistry registry;
	private final List<AssociationListener> listeners = new CopyOnWriteArrayList<AssociationListener>();
	private int rqTimeout = 5000;
	private int dimseTimeout;
	private int soCloseDelay = 500;
	private boolean packPDVs;

	DcmHandler(AcceptorPolicy policy, DcmServiceRegistry registry) {
		this.policy = policy;
		this.registry = registry;
	}

	public void handle(Socket socket) throws IOException {
		Association a = Association.accept(socket, policy, registry, listeners, rqTimeout, dimseTimeout, soCloseDelay);
		if (a != null)
			AssociationFactory.getInstance().newActiveAssociation(a, registry).run();
	}

	public void addAssociationListener(AssociationListener l) {
		listeners.add(l);
	}

	public void setRqTimeout(int ms) {
		rqTimeout = ms;
	}

	public void setDimseTimeout(int ms) {
		dimseTimeout = ms;
	}

	public void setSoCloseDelay(int ms) {
		soCloseDelay = ms;
	}

	public void setPackPDVs(boolean packPDVs) {
		this.packPDVs = packPDVs;
	}

	public void setAcceptorPolicy(AcceptorPolicy policy) {
		this.policy = policy;
	}

	public AcceptorPolicy getAcceptorPolicy() {
		return policy;
	}

	public DcmServiceRegistry getDcmServiceRegistry() {
		return registry;
	}
}
