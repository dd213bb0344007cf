/*
 * Stand-in for the dcm4che 1.x class org.dcm4che.net.AssociationFactory (the toolkit is served by
 * no registry), written from this project's callers.
 */
package org.dcm4che.net;

import java.io.IOException;
import java.net.Socket;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;

/**
 * Singleton that builds the stub's association, policy, registry and DIMSE objects by calling
 * their constructors directly, with no extra setup.
 */
public class AssociationFactory {

	private static final AssociationFactory INSTANCE = new AssociationFactory();

	public static AssociationFactory getInstance() {
		return INSTANCE;
	}

	public AAssociateRQ newAAssociateRQ() {
		return new AAssociateRQ();
	}

	/** A context proposing implicit VR little endian only. */
	public PresContext newPresContext(int pcid, String asuid) {
		return newPresContext(pcid, asuid, new String[] { "1.2.840.10008.1.2" });
	}

	public PresContext newPresContext(int pcid, String asuid, String[] tsuids) {
		return new PresContext(pcid, asuid, tsuids, PresContext.ACCEPTANCE);
	}

	public Association newRequestor(Socket socket) throws IOException {
		return new Association(socket);
	}

	public ActiveAssociation newActiveAssociation(Association assoc, DcmServiceRegistry registry) {
		return new ActiveAssociation(assoc, registry);
	}

	public Dimse newDimse(int pcid, Command cmd) {
		return new Dimse(pcid, cmd, null, null, null, null);
	}

	public Dimse newDimse(int pcid, Command cmd, Dataset ds) {
		return new Dimse(pcid, cmd, ds, null, null, null);
	}

	public Dimse newDimse(int pcid, Command cmd, DataSource src) {
		return new Dimse(pcid, cmd, null, src, null, null);
	}

	public AcceptorPolicy newAcceptorPolicy() {
		return new AcceptorPolicy();
	}

	public DcmServiceRegistry newDcmServiceRegistry() {
		return new DcmServiceRegistry();
	}
}
