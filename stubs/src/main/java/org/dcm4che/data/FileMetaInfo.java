/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.data.FileMetaInfo (the toolkit is served by no
 * registry): the group 0002 elements of a DICOM Part 10 file.
 */
package org.dcm4che.data;

public class FileMetaInfo extends DcmObject {

	private static final long serialVersionUID = 1L;

	public String getTransferSyntaxUID() {
		return getString(0x00020010);
	}
}
