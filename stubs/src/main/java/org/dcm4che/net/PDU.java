/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.net.PDU (the toolkit is served by no registry):
 * the marker type of the association set-up answers.
 */
package org.dcm4che.net;

public interface PDU {
}
