/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.net.AAssociateAC (the toolkit is served by no
 * registry): the answer to each proposed presentation context.
 */
package org.dcm4che.net;

import java.util.ArrayList;
import java.util.List;

public class AAssociateAC implements PDU {

	final int maxPDULength;
	final List<PresContext> presContexts = new ArrayList<PresContext>();

	AAssociateAC(int maxPDULength) {
		this.maxPDULength = maxPDULength;
	}

	public String toString() {
		return "A-ASSOCIATE-AC[maxPDU=" + maxPDULength + ", " + presContexts + "]";
	}
}
