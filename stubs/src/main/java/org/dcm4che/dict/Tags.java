/*
 * Stand-in for the dcm4che 1.x class org.dcm4che.dict.Tags (the toolkit is served by no
 * registry). Written from this project's callers: only the tags they name, and forName.
 */
package org.dcm4che.dict;

public class Tags {

	public static final int Status = 0x00000900;
	public static final int AccessionNumber = 0x00080050;
	public static final int SOPClassUID = 0x00080016;
	public static final int SOPInstanceUID = 0x00080018;
	public static final int StudyDate = 0x00080020;
	public static final int SeriesDate = 0x00080021;
	public static final int StudyDescription = 0x00081030;
	public static final int SeriesDescription = 0x0008103E;
	public static final int PatientName = 0x00100010;
	public static final int PatientID = 0x00100020;
	public static final int PatientBirthDate = 0x00100030;
	public static final int PatientSex = 0x00100040;
	public static final int StudyInstanceUID = 0x0020000D;
	public static final int SeriesInstanceUID = 0x0020000E;
	public static final int NumberOfFrames = 0x00280008;
	public static final int PixelData = 0x7FE00010;

	/** The tag of a keyword above; IllegalArgumentException for any other name. */
	public static int forName(String name) {
		try {
			return Tags.class.getField(name).getInt(null);
		} catch (Exception e) {
			throw new IllegalArgumentException("Unknown tag name: " + name);
		}
	}
}
