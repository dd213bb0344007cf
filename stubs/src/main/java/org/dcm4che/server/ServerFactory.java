/*
 * Stand-in for the dcm4che 1.x class org.dcm4che.server.ServerFactory (the toolkit is served by
 * no registry), written from this project's callers.
 */
package org.dcm4che.server;

import org.dcm4che.net.AcceptorPolicy;
import org.dcm4che.net.DcmServiceRegistry;

public class ServerFactory {

	private static final ServerFactory INSTANCE = new ServerFactory();

	public static ServerFactory getInstance() {
		return INSTANCE;
	}

	public DcmHandler newDcmHandler(AcceptorPolicy policy, DcmServiceRegistry registry) {
		return new DcmHandler(policy, registry);
	}

	public Server newServer(Server.Handler handler) {
		return new Server(handler);
	}
}
