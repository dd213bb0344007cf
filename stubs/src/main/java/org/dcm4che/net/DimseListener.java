/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.net.DimseListener (the toolkit is served by no
 * registry): receives each response to an invoked request, or a C-CANCEL on the SCP side.
 */
package org.dcm4che.net;

public interface DimseListener {

	void dimseReceived(Association assoc, Dimse dimse);
}
