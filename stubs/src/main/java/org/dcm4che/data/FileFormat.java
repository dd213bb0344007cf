/*
 * Stand-in for the dcm4che 1.x class org.dcm4che.data.FileFormat (the toolkit is served by no
 * registry): the layouts DcmParser.detectFileFormat tells apart.
 */
package org.dcm4che.data;

import java.nio.ByteOrder;

public class FileFormat {

	/** Part 10: 128 byte preamble, "DICM", file meta information, data set. */
	public static final FileFormat DICOM_FILE = new FileFormat("DICOM_FILE", true, true, null);

	static final FileFormat DICOM_FILE_WO_PREAMBLE = new FileFormat("DICOM_FILE_WO_PREAMBLE", false, true, null);
	static final FileFormat EVR_LE_STREAM = new FileFormat("EVR_LE_STREAM", false, false,
			new DcmDecodeParam(ByteOrder.LITTLE_ENDIAN, true, false));
	static final FileFormat IVR_LE_STREAM = new FileFormat("IVR_LE_STREAM", false, false,
			new DcmDecodeParam(ByteOrder.LITTLE_ENDIAN, false, false));

	private final String name;
	final boolean hasPreamble;
	final boolean hasFileMetaInfo;
	/** The encoding of a stream without file meta information. */
	final DcmDecodeParam decodeParam;

	private FileFormat(String name, boolean hasPreamble, boolean hasFileMetaInfo, DcmDecodeParam decodeParam) {
		this.name = name;
		this.hasPreamble = hasPreamble;
		this.hasFileMetaInfo = hasFileMetaInfo;
		this.decodeParam = decodeParam;
	}

	public String toString() {
		return name;
	}
}
