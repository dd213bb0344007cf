/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.net.AAssociateRQ (the toolkit is served by no
 * registry): the AE titles and the proposed presentation contexts.
 */
package org.dcm4che.net;

import java.util.ArrayList;
import java.util.List;

public class AAssociateRQ implements PDU {

	String calledAET;
	String callingAET;
	final List<PresContext> presContexts = new ArrayList<PresContext>();

	public void setCalledAET(String aet) {
		calledAET = aet;
	}

	public void setCallingAET(String aet) {
		callingAET = aet;
	}

	/** The next unused odd context id: 1, 3, 5, ... */
	public int nextPCID() {
		return presContexts.size() * 2 + 1;
	}

	public void addPresContext(PresContext pc) {
		presContexts.add(pc);
	}

	public String toString() {
		return "A-ASSOCIATE-RQ[" + callingAET + " -> " + calledAET + ", " + presContexts + "]";
	}
}
