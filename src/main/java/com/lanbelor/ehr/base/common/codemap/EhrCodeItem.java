/*
 * Serializable carrier of one code map entry's eight string values, set only by the constructor
 * and read through getters. Nothing is checked, so any value may be null.
 */
package com.lanbelor.ehr.base.common.codemap;

import java.io.Serializable;

/**
 * One code of an EHR code set, with the attributes of its code map entry. In the code set
 * "IDDomainCodes" the key is the domain's OID, the code its namespace, the value the ID types of
 * the domain (EhrPidType names, blank separated) and the code system its universal ID type.
 */
public class EhrCodeItem implements Serializable
{
	private static final long	serialVersionUID	= 4470121946013326331L;

	private String				_key;
	private String				_value;
	private String				_code;
	private String				_display;
	private String				_codingScheme;
	private String				_classCode;
	private String				_codeSystem;
	private String				_codeSystemName;

	//---
	public EhrCodeItem(String key, String value, String code, String display, String codingScheme, String classCode, String codeSystem, String codeSystemName)
	{
		// The arguments are stored in the order given, so callers must pass key, value, code,
		// display, coding scheme, class code, code system and code system name in exactly that
		// order.
		_key = key;
		_value = value;
		_code = code;
		_display = display;
		_codingScheme = codingScheme;
		_classCode = classCode;
		_codeSystem = codeSystem;
		_codeSystemName = codeSystemName;
	}

	//---
	public String getKey() { return _key; }
	public String getValue() { return _value; }
	public String getCode() { return _code; }
	public String getDisplay() { return _display; }
	public String getCodingScheme() { return _codingScheme; }
	public String getClassCode() { return _classCode; }
	public String getCodeSystem() { return _codeSystem; }
	public String getCodeSystemName() { return _codeSystemName; }

	@Override
	public String toString()
	{
		// Shows key, code and display only; e.g. key K, code C and display D give K=C (D).
		return _key + "=" + _code + " (" + _display + ")";
	}
}
