/*
 * Holds one transfer capability as plain values set once by the constructor, with the SOP class
 * and the syntax list readable. The array is kept and handed out as given, so changes made to it
 * show through.
 */
package com.lanbelor.configuration.dicom.dataobjects;

/**
 * One DICOM transfer capability: a SOP class, the role taken for it and the transfer syntaxes
 * accepted, as in the "dicomTransferCapability" entries of the DICOM configuration.
 */
public class DicomTransferCapabilities {

	private String cn;
	private String dicomSOPClass;
	private String dicomTransferRole;
	private String[] dicomTransferSyntax;

	public DicomTransferCapabilities(String cn, String dicomSOPClass, String dicomTransferRole,
			String[] dicomTransferSyntax) {
		this.cn = cn;
		this.dicomSOPClass = dicomSOPClass;
		this.dicomTransferRole = dicomTransferRole;
		this.dicomTransferSyntax = dicomTransferSyntax;
	}

	public String getCN() {
		return cn;
	}

	public String getDicomSOPClass() {
		return dicomSOPClass;
	}

	public String[] getDicomTransferSyntax() {
		return dicomTransferSyntax;
	}
}
