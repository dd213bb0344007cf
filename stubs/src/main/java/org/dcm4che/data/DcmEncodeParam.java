/*
 * Stand-in for the dcm4che 1.x class org.dcm4che.data.DcmEncodeParam (the toolkit is served by no
 * registry). valueOf takes any transfer syntax UID: implicit VR for 1.2.840.10008.1.2, big endian
 * for 1.2.840.10008.1.2.2, encapsulated pixel data for every syntax but the three native ones.
 */
package org.dcm4che.data;

import java.nio.ByteOrder;

public class DcmEncodeParam extends DcmDecodeParam {

	final String tsUID;

	private DcmEncodeParam(String tsUID, ByteOrder byteOrder, boolean explicitVR, boolean encapsulated) {
		super(byteOrder, explicitVR, encapsulated);
		this.tsUID = tsUID;
	}

	public static DcmEncodeParam valueOf(String tsUID) {
		boolean implicit = "1.2.840.10008.1.2".equals(tsUID);
		boolean bigEndian = "1.2.840.10008.1.2.2".equals(tsUID);
		boolean encapsulated = !implicit && !bigEndian && !"1.2.840.10008.1.2.1".equals(tsUID);
		return new DcmEncodeParam(tsUID, bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN, !implicit,
				encapsulated);
	}
}
