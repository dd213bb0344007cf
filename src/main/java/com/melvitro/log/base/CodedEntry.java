/*
 * An immutable coded value of the older audit API that converts to the library's CodedValueType on
 * demand.
 */
package com.melvitro.log.base;

import com.lanbelor.audit.transition.CodedValueType;

/**
 * A code of the older audit API: code, code system name and display name.
 */
public class CodedEntry {

	private final String code;
	private final String codeSystemName;
	private final String displayName;

	public CodedEntry(String code, String codeSystemName, String displayName) {
		this.code = code;
		this.codeSystemName = codeSystemName;
		this.displayName = displayName;
	}

	public String getCode() {
		return code;
	}

	public CodedValueType toCodedValueType() {
		// The second argument is passed as null, and codeSystemName goes third, e.g. "RFC-3881"
		// for audit source types.
		return new CodedValueType(code, null, codeSystemName, displayName);
	}
}
