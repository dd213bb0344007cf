/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.net.AssociationListener (the toolkit is served by
 * no registry): told of what an accepted association writes and receives, and of its end.
 */
package org.dcm4che.net;

import java.io.IOException;

public interface AssociationListener {

	void write(Association assoc, PDU pdu);

	void received(Association assoc, PDU pdu);

	void write(Association assoc, Dimse dimse);

	void received(Association assoc, Dimse dimse);

	void error(Association assoc, IOException e);

	void closing(Association assoc);

	void closed(Association assoc);
}
