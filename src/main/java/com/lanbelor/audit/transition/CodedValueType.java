/*
 * Immutable holder of the four parts of a coded value, read back through plain getters.
 */
package com.lanbelor.audit.transition;

/**
 * A coded value of an audit message (RFC 3881 CodedValueType): code, code system, code system
 * name and display name.
 */
public class CodedValueType {

	/**
	 * All four fields are final and set only in the constructor, so an instance never changes
	 * after it is made. Null arguments are stored as given and returned by the getters unchanged.
	 */
	private final String code;
	private final String codeSystem;
	private final String codeSystemName;
	private final String displayName;

	public CodedValueType(String code, String codeSystem, String codeSystemName, String displayName) {
		this.code = code;
		this.codeSystem = codeSystem;
		this.codeSystemName = codeSystemName;
		this.displayName = displayName;
	}

	public String getCode() {
		return code;
	}

	public String getCodeSystem() {
		return codeSystem;
	}

	public String getCodeSystemName() {
		return codeSystemName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
