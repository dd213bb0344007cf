/*
 * Fixed set of media codes. Each constant builds its CodedValueType once, with code system name
 * "DCM", and getCode returns that same shared instance every time.
 */
package com.lanbelor.audit.dicomsupp95;

import com.lanbelor.audit.transition.CodedValueType;

/**
 * Media type codes (DICOM CID 405) of exported or imported media.
 */
public enum MediaTypes {
	USB("110030", "USB Disk Emulation"),
	COMPACT_FLASH("110034", "Compact Flash");

	private final CodedValueType code;

	private MediaTypes(String code, String displayName) {
		this.code = new CodedValueType(code, "1.2.840.10008.2.16.4", "DCM", displayName);
	}

	public CodedValueType getCode() {
		return code;
	}
}
