/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.data.DcmHandler (the toolkit is served by no
 * registry). The callers only hand it from a Dataset to DcmParser.setDcmHandler; here it names
 * the object that the parser fills.
 */
package org.dcm4che.data;

/**
 * A plain holder of the target in this stub, whereas dcm4che's DcmHandler is a callback interface
 * the parser calls per element.
 */
public class DcmHandler {

	final DcmObject target;

	DcmHandler(DcmObject target) {
		this.target = target;
	}
}
