/*
 * Holds one code map entry. Key and value are fixed; CfgCodeMapper, in the same package, fills the
 * other attributes directly or through setters.
 */
package com.lanbelor.xds.codes.mapping;

import java.io.Serializable;

/**
 * One entry of a CodeMap: its key, the mapped value and the optional code attributes.
 * Without an own code the key is the code.
 */
public class CodeItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key = null;
	private String value = null;
	String code = null;
	String display = null;
	String codingScheme = null;
	String classCode = null;
	private String codeSystem = null;
	private String codeSystemName = null;

	public CodeItem(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String getCode() {
		// Falls back to the key when no code attribute was given, e.g. key "port" without code
		// gives "port".
		return code != null ? code : key;
	}

	public String getDisplay() {
		return display;
	}

	public String getCodingScheme() {
		return codingScheme;
	}

	public String getClassCode() {
		return classCode;
	}

	public String getCodeSystem() {
		return codeSystem;
	}

	public void setCodeSystem(String codeSystem) {
		this.codeSystem = codeSystem;
	}

	public String getCodeSystemName() {
		return codeSystemName;
	}

	public void setCodeSystemName(String codeSystemName) {
		this.codeSystemName = codeSystemName;
	}

	@Override
	public String toString() {
		// Only key and value are printed, e.g. "port=7001".
		return key + "=" + value;
	}
}
