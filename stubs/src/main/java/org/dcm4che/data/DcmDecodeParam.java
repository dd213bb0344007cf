/*
 * Stand-in for the dcm4che 1.x class org.dcm4che.data.DcmDecodeParam (the toolkit is served by no
 * registry): how a data set is encoded, as its transfer syntax tells.
 */
package org.dcm4che.data;

import java.nio.ByteOrder;

public class DcmDecodeParam {

	public final ByteOrder byteOrder;
	public final boolean explicitVR;
	public final boolean encapsulated;

	DcmDecodeParam(ByteOrder byteOrder, boolean explicitVR, boolean encapsulated) {
		this.byteOrder = byteOrder;
		this.explicitVR = explicitVR;
		this.encapsulated = encapsulated;
	}
}
