/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.net.AAssociateRJ (the toolkit is served by no
 * registry): a rejected association with its reason (PS3.8: 3 calling AE title not recognized,
 * 7 called AE title not recognized).
 */
package org.dcm4che.net;

public class AAssociateRJ implements PDU {

	static final int CALLING_AET_NOT_RECOGNIZED = 3, CALLED_AET_NOT_RECOGNIZED = 7;

	/**
	 * Only the reason is kept; an A-ASSOCIATE-RJ in DICOM also carries a result and a source.
	 */
	final int reason;

	AAssociateRJ(int reason) {
		this.reason = reason;
	}

	public String toString() {
		return "A-ASSOCIATE-RJ[reason=" + reason + (reason == CALLED_AET_NOT_RECOGNIZED ? " called AE title not recognized"
				: reason == CALLING_AET_NOT_RECOGNIZED ? " calling AE title not recognized" : "") + "]";
	}
}
